/*
 * Runs a self-service queue kiosk screen. It shows a configurable list of services, submits the
 * selected ones to a backend to get a queue ticket, and prints that ticket on a Bluetooth receipt
 * printer. onCreate applies the stored locale, prepares storage folders and stores a config string
 * in shared preferences, and init then reads that string back to style the screen. onResume starts
 * the version check, and on first run that check leads to reqBoardData; loading the service list
 * then opens the web socket that feeds waiting counts into onResponse. getServiceID also fills the
 * serviceName fields that both print paths read, so it must run before printing.
 */
package com.syvovik.queqselfservice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvalix.service.CheckResult;
import com.alvalix.service.DialogCreate;
import com.alvalix.service.ServiceListener;
import com.alvalix.service.TokenException;
import com.google.gson.Gson;
import com.syvovik.adapter.LanguageAdapter;
import com.syvovik.adapter.ServiceItemAdapter;
import com.syvovik.customui.ButtonCustomRSU;
import com.syvovik.customui.TextViewCustomRSU;
import com.syvovik.datamodel.M_BoardDetail;
import com.syvovik.datamodel.M_Config;
import com.syvovik.datamodel.M_ListLanguage;
import com.syvovik.datamodel.M_Login;
import com.syvovik.datamodel.M_ResponseReqLanguage;
import com.syvovik.datamodel.M_Return;
import com.syvovik.datamodel.M_Service;
import com.syvovik.datamodel.M_SubmitQueue;
import com.syvovik.datamodel.M_Update;
import com.syvovik.datamodel.M_WaitingQueueList;
import com.syvovik.datapackage.P_CurrentVersion;
import com.syvovik.datapackage.P_Service;
import com.syvovik.helper.BixolonPrinterApi;
import com.syvovik.helper.CallWebSocketService;
import com.syvovik.helper.ConfigData;
import com.syvovik.helper.ConvertDate;
import com.syvovik.helper.ProgressDialogDownload;
import com.syvovik.helper.Service;
import com.syvovik.helper.StorageManager;
import com.syvovik.queqselfservice.R;
import com.syvovik.queqselfservice.listener.QueueListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The activity is its own listener for clicks, long clicks, service item taps, socket callbacks
 * and printer connection callbacks, so every event arrives at a method of this class.
 */
public class QueueActivity extends QueQActivity implements View.OnClickListener, View.OnLongClickListener, QueueListener, CallWebSocketService.CallBackWebSocketListener, BixolonPrinterApi.ConnectPrinterCallback {

    private RecyclerView recyclerService;
    private TextViewCustomRSU tvLocation, tvVersion, tvPrinter, tvBoardName;
    private ImageView imgBannerTop, ivStatus;
    private ButtonCustomRSU btQueue;
    private ServiceItemAdapter serviceItemAdapter;
    private P_Service p_service;
    private CallWebSocketService callWebSocketService;
    private LinearLayout layoutButtonQueue;
    /**
     * Parsed in setDataFileConfig from the string that readDefaultConfig stored. printQueue reads
     * its bottom text, so it must be set before any ticket prints.
     */
    M_Config m_config;
    private M_BoardDetail m_boardDetail;
    private ArrayList<String> fileBannerTop;
    private StorageManager storageManager;
    /**
     * Reassigned by both checkFileFromFolderConfig and checkFileFromFolderAds. setContentEvent
     * builds the banner URI from it, so the ads call must be the last one to set it before the
     * banner is shown.
     */
    private String path_ads_top, versionNow = "";
    private BixolonPrinterApi bixolonPrinterApi;
    /**
     * Assigned only inside a successful submit, so it stays null until the first ticket is
     * printed.
     */
    private Thread thread;
    /**
     * Set to true by printQueue when the printer is not connected, and to false once a print
     * thread has been started.
     */
    private boolean isHolderPrint = false;
    private boolean isPause = false;
    /**
     * Gates the one-time version check and board load in onResume. It is cleared after board data
     * arrives, after a version check that finds no newer version, or when the config fails to
     * load.
     */
    private boolean isFirst = true;
    /**
     * Keeps the update dialog from opening more than once per activity. It is reset only after the
     * installer intent has been launched in updateVersionInfo.
     */
    private boolean isShow = false;
    /**
     * logo_queq is filled asynchronously from the login's printer logo URL. printQueue falls back
     * to logo_queq_default, which init decodes from resources, while logo_queq is still null.
     */
    private Bitmap logo_queq, logo_queq_default;
    private ProgressDialog pd;
    /**
     * Paths relative to the external storage root. makeDefaultFolder creates each one, and
     * StorageManager is later asked for the matching sub-folder names.
     */
    private String[] folderFile = {"QQ_SelfEvent/ads_top", "QQ_SelfEvent/config", "QQ_SelfEvent/picture_slip", "QQ_SelfEvent/picture_logo"};
    /**
     * Overwritten on every checkFileFromFolderPicture call, so after setDataFileConfig it holds
     * the picture_logo listing. Only the returned lists keep the two folders apart.
     */
    private ArrayList<String> filePicturePrintSlip;
    /**
     * Lists of file names from the slip and logo folders. Both lists are passed to printShort, and
     * printQueue prints the first logo file beneath the QR code.
     */
    ArrayList<String> picturePrint = new ArrayList<>();
    private ArrayList<String> imagePrintLogo = new ArrayList<>();
    private String path_picture_slip;
    private Button buttonTestPrint;
    /**
     * Comma-joined names of the selected services, built by getServiceID in base, English and
     * current-language form. They keep the values from the most recent submit until the next one.
     */
    private String serviceName, serviceName_en, serviceName_lang;
    /**
     * Both are read from the settings preferences in onCreate. service_language comes from the
     * list_language key and is passed to printShort as its language argument.
     */
    private int service_language, list_service_language;
    private final int LINE_CHARS = 32;
    SharedPreferences settings;
    private LanguageAdapter languageAdapter;
    RelativeLayout rlBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The separate settings preferences file holds the print language choices. The locale code
        // itself comes from sharedPref inside setLanguage.
        settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        service_language = settings.getInt("list_language", 0);
        list_service_language = settings.getInt("list_service_language", 0);
        // The locale must be applied before setContentView so the inflated layout picks up
        // resources for the chosen language.
        setLanguage();
        storageManager = new StorageManager(this);
        // Folders are created first so readDefaultConfig can write the default config copy into
        // the config folder.
        makeDefaultFolder();
        // Must run before init, because setDataFileConfig parses the config string that this call
        // stores in sharedPref.
        readDefaultConfig();
        setContentView(R.layout.activity_main);
        init();
    }

    @Override
    public void init() {
        super.init();
        // The socket service is created here but only connected in setService, once a service list
        // exists for onResponse to update.
        callWebSocketService = new CallWebSocketService(this);
        serviceItemAdapter = new ServiceItemAdapter(this);
        logo_queq_default = BitmapFactory.decodeResource(getResources(), R.drawable.logo_qq);
        recyclerService = findViewById(R.id.recyclerService);
        tvLocation = findViewById(R.id.tvLocation);
        tvVersion = findViewById(R.id.tvVersion);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvBoardName = findViewById(R.id.tvBoardName);
        btQueue = findViewById(R.id.btQueue);
        imgBannerTop = findViewById(R.id.imgBannerTop);
        layoutButtonQueue = findViewById(R.id.layoutButtonQueue);
        rlBackground = findViewById(R.id.rlBackground);
        buttonTestPrint = findViewById(R.id.buttonTestPrint);
        btQueue.setOnClickListener(this);
        tvPrinter.setOnClickListener(this);
        tvBoardName.setOnClickListener(this);
        tvVersion.setOnLongClickListener(this);
        buttonTestPrint.setOnClickListener(this);
        // Runs last because it styles and hides views that were only just looked up above.
        setDataFileConfig();
    }

    /**
     * Loads the local images and the stored config, then styles the screen from the config. If the
     * config reports failure, a blocking dialog shows its message and closing it finishes the
     * activity.
     */
    private void setDataFileConfig() {
        checkFileFromFolderAds("/ads_top/");
        // Each call also overwrites path_picture_slip and filePicturePrintSlip, so the two
        // returned lists are stored in their own fields.
        picturePrint = checkFileFromFolderPicture("/picture_slip/");
        imagePrintLogo = checkFileFromFolderPicture("/picture_logo/");
        m_config = new ConfigData().getConfig(sharedPref.getConfigData());
        try {
            // versionNow is compared with the server version in reqUpdateVersion and with the
            // stored pending version in onResume. If the package lookup fails, it stays as the
            // empty string it was initialised to.
            versionNow = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(versionNow);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (m_config.isSuccess()) {
            // The stored print style decides the path in runPrint: the value normal selects
            // printQueue, and any other value selects printShort.
            sharedPref.setPrintStyle(m_config.getPrint());
            // Each null color in the config falls back to a fixed hex string, and a null show flag
            // is passed as false.
            serviceItemAdapter.setColor(
                    m_config.getList_service(),
                    m_config.getList_service_color() == null ? "#DBDDDC,#D3D5D6,#F3F5F6" : m_config.getList_service_color(),
                    m_config.getList_service_text_color_th() == null ? "#ef2f24" : m_config.getList_service_text_color_th(),
                    m_config.getList_service_text_color_en() == null ? "#666A6A" : m_config.getList_service_text_color_en(),
                    m_config.getList_service_frame_color() == null ? "#820024" : m_config.getList_service_frame_color(),
                    m_config.getList_service_topic_color() == null ? "#ef2f24" : m_config.getList_service_topic_color(),
                    m_config.getList_service_text_topic_color() == null ? "#ef2f24" : m_config.getList_service_text_topic_color(),
                    m_config.getSubmit_queue_show() == null ? false : m_config.getSubmit_queue_show());

            // The configured bottom margin lifts the submit button row. The cast assumes the row's
            // parent is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutButtonQueue.getLayoutParams();
            params.setMargins(0, 0, 0, m_config.getButton_bottom());
            layoutButtonQueue.setLayoutParams(params);

            // Builds a white-bordered, rounded fill for the queue button from the config color.
            // The second setCornerRadius call replaces the first, so the radius ends up at 260.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(m_config.getQueue_button()));
            gd.setStroke(4, getResources().getColor(R.color.colorWhite));
            gd.setCornerRadius(10);
            gd.setCornerRadius(130 * 2);
            btQueue.setBackground(gd);
            // An unparsable or missing background color lands in the catch, and the screen falls
            // back to white instead of aborting setup.
            try {
                rlBackground.setBackgroundColor(Color.parseColor(m_config.getBackground_color()));
            } catch (Exception e) {
                rlBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
            // Only a flag equal to Boolean.FALSE removes the button row from the layout. A null
            // flag leaves the row visible.
            if (m_config.getSubmit_queue_show() == Boolean.FALSE) {
                layoutButtonQueue.setVisibility(View.GONE);
            }

            // Long-pressing the board name fetches the language list from the server and opens the
            // picker. Returning false leaves the event unconsumed.
            tvBoardName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    connectApiReqLanguage();
                    return false;
                }
            });

        } else {
            // Clearing isFirst stops onResume from starting the version check and board load while
            // the error dialog is showing. The dialog cannot be cancelled, and OK closes the
            // activity.
            isFirst = false;
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(m_config.getResult_message());
            alert.setCancelable(false);
            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            alert.show();
        }

    }

    /**
     * Reads the saved login JSON to find a printer logo URL, then shows the first banner file. A
     * null login or an empty URL leaves logo_queq null.
     */
    private void setContentEvent() {
        String value = sharedPref.getDataLogin();
        Gson gson = new Gson();
        M_Login m_login = gson.fromJson(value, M_Login.class);
        if (m_login != null && !m_login.getPrinter_logo_url().equals("")) {
            // Glide delivers the bitmap later through onResourceReady, so a ticket printed before
            // it arrives uses the default logo.
            Glide.with(this).load(m_login.getPrinter_logo_url())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            logo_queq = resource;
                        }
                    });
        }

        // This method is only called when the banner list is non-null, so the hide branch covers
        // an empty ads folder. Only the first listed file is shown.
        if ((fileBannerTop != null && fileBannerTop.size() >= 1)) {
            Uri uriAds = Uri.parse(path_ads_top + fileBannerTop.get(0));
            imgBannerTop.setImageURI(uriAds);
        } else {
            imgBannerTop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates each folder under external storage when it is missing. Failures are only printed,
     * and setup continues.
     */
    private void makeDefaultFolder() {
        try {

            for (String aFolderFile : folderFile) {
                File cacheDir = new File(Environment.getExternalStorageDirectory(), aFolderFile);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the file names in the config folder. As a side effect it leaves path_ads_top pointing
     * at that folder until checkFileFromFolderAds resets it.
     */
    private ArrayList<String> checkFileFromFolderConfig(String sub_folder) {
        path_ads_top = storageManager.getPathAds(sub_folder);
        return storageManager.getAdsFileName(path_ads_top);
    }

    /**
     * Points path_ads_top and fileBannerTop at the ads folder, then displays the banner. A null
     * list skips setContentEvent, which also skips the printer logo download.
     */
    private void checkFileFromFolderAds(String sub_folder) {
        path_ads_top = storageManager.getPathAds(sub_folder);
        fileBannerTop = storageManager.getAdsFileName(path_ads_top);

        if (fileBannerTop != null) {
            setContentEvent();
        }
    }

    /**
     * Returns the file names of the given picture sub-folder, and also records the path and list
     * in the shared fields.
     */
    private ArrayList<String> checkFileFromFolderPicture(String sub_folder) {
        path_picture_slip = storageManager.getPathAds(sub_folder);
        filePicturePrintSlip = storageManager.getAdsFileName(path_picture_slip);
        return filePicturePrintSlip;
    }

    /**
     * Loads the kiosk config string. The first file in the config folder wins; with none, the
     * bundled default asset is read and then written out as data.txt so later launches read it
     * from storage.
     */
    private void readDefaultConfig() {
        String conf = "";
        ArrayList<String> itemFolder = checkFileFromFolderConfig("/config/");
        try {
            final File file;
            BufferedReader reader;

            if (itemFolder != null && (itemFolder.size() >= 1)) {
                // Only index 0 is read, so extra files in the config folder are ignored.
                file = new File(Environment.getExternalStorageDirectory(), "QQ_SelfEvent/config/" + itemFolder.get(0));
                reader = new BufferedReader(new FileReader(file));
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "QQ_SelfEvent/config/data.txt");
                reader = new BufferedReader(new InputStreamReader(getAssets().open("default/data_default.txt")));
            }

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                // Lines are joined with no separator. For example, the lines {"a": and 1} become
                // {"a":1}, so the config content must not depend on line breaks.
                conf = conf + mLine;
            }
            reader.close();
            // Stored before the copy is written, so the screen still gets the config even if
            // saving the file then fails. If reading fails, this line is not reached and the
            // string stored earlier remains.
            sharedPref.setConfigData(conf);
            // Uses the same condition as the read branch, so only config that came from the asset
            // is copied to storage.
            if (itemFolder == null || !(itemFolder.size() >= 1)) {
                file.createNewFile();
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file), StandardCharsets.UTF_8));
                out.append(conf);
                out.close();
            }

        } catch (Exception e) {
            // Any exception is only logged. setDataFileConfig then parses whatever config string
            // sharedPref already held.
            Log.d("QueueActivity", "readDefaultConfig: " + e.getMessage());
        }
    }

    /**
     * Carries the two results of reqBoardData's single task. Both fields start as empty objects
     * and are replaced by whatever the service calls return, which may be null.
     */
    public class M_Board_Data {
        private P_Service p_service = new P_Service();
        private M_BoardDetail m_boardDetail = new M_BoardDetail();

        P_Service getP_service() {
            return p_service;
        }

        void setP_service(P_Service p_service) {
            this.p_service = p_service;
        }

        M_BoardDetail getM_boardDetail() {
            return m_boardDetail;
        }

        void setM_boardDetail(M_BoardDetail m_boardDetail) {
            this.m_boardDetail = m_boardDetail;
        }
    }

    /**
     * Fetches the service list and the board detail in one task, then applies each successful
     * part. A token error clears the stored login and returns to LoginActivity.
     */
    public void reqBoardData() {
        ServiceListener<M_Board_Data> mBoardDataServiceListener = new ServiceListener<>(this);
        mBoardDataServiceListener.setTaskListener(new ServiceListener.OnTaskExecute<M_Board_Data>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public M_Board_Data onTaskProcess() {
                M_Board_Data m_board_data = new M_Board_Data();
                // The two requests run one after the other with the same user token; the board
                // detail call passes an empty second argument.
                m_board_data.setP_service(Service.reqServiceList(sharedPref.getUserToken(), QueueActivity.this));
                m_board_data.setM_boardDetail(Service.reqBoardDetail(sharedPref.getUserToken(), "", QueueActivity.this));
                return m_board_data;
            }

            @Override
            public void onTaskComplete(M_Board_Data m_board_data) {
                gc();
                if (m_board_data != null) {
                    try {
                        // Board and services are checked and applied independently, so one failed
                        // result does not stop the other from showing.
                        if (m_board_data.getM_boardDetail() != null && CheckResult.checkSuccess(m_board_data.getM_boardDetail().getResult())) {
                            setBoard(m_board_data.getM_boardDetail());
                        }
                        if (m_board_data.getP_service() != null && CheckResult.checkSuccess(m_board_data.getP_service().getResult())) {
                            setService(m_board_data.getP_service());
                        }
                        // isFirst is cleared once both checks pass without a token error, whether
                        // or not they reported success. After that, onResume does not request
                        // board data again.
                        isFirst = false;
                    } catch (TokenException e) {
                        // Both the login data and the token are removed, so LoginActivity starts
                        // without a session.
                        sharedPref.deleteDataLogin();
                        sharedPref.deleteUserToken();
                        Intent intent = new Intent(QueueActivity.this, LoginActivity.class);
                        previousActivity(intent, 0);
                        finish();
                    }
                }
            }
        });
        mBoardDataServiceListener.connect(null);
    }

    /**
     * Asks the backend for the newest version of this app. A newer version opens a one-time update
     * dialog; otherwise, on first run, it goes on to reqBoardData.
     */
    private void reqUpdateVersion() {
        final ServiceListener<P_CurrentVersion> versionServiceListener = new ServiceListener<>(this);
        versionServiceListener.setDialog(true);
        versionServiceListener.setTaskListener(new ServiceListener.OnTaskExecute<P_CurrentVersion>() {
            @Override
            public void onTaskStart() {
                versionServiceListener.setMessage("Check Version...");
            }

            @Override
            public P_CurrentVersion onTaskProcess() {
                return Service.reqCurrentVersion(sharedPref.getUserToken(), getResources().getString(R.string.app_name_update), QueueActivity.this);
            }

            @Override
            public void onTaskComplete(final P_CurrentVersion p_currentVersion) {
                gc();
                if (p_currentVersion != null) {
                    try {
                        if (CheckResult.checkSuccess(p_currentVersion.getReturn_code())) {
                            // Versions are compared as integers after removing their dots. For
                            // example, a server version of 1.2.5 becomes 125 and an installed
                            // 1.2.4 becomes 124, so 125 > 124 and the update dialog opens.
                            int versionCurrentC = Integer.parseInt(p_currentVersion.getVersion_info().getVersion().replaceAll("\\.", "").trim());
                            int versionNowC = Integer.parseInt(versionNow.replaceAll("\\.", "").trim());
                            if (versionCurrentC > versionNowC) {
                                if (!isShow) {
                                    // isFirst is left set in this branch, so a later onResume
                                    // checks the version again while the board stays unloaded.
                                    isShow = true;
                                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(QueueActivity.this);
                                    alert.setCancelable(false);
                                    alert.setMessage(getResources().getString(R.string.txt_update_version));
                                    alert.setNegativeButton(getResources().getString(R.string.txt_update), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Downloads the package from the server URL. On
                                            // success, the new version and the local file path are
                                            // reported through updateVersionInfo, which then opens
                                            // the installer.
                                            new ProgressDialogDownload(QueueActivity.this, p_currentVersion.getVersion_info().getFile_url(), new ProgressDialogDownload.CallBackDownloadListener() {
                                                @Override
                                                public void onDownloadSuccess(String file_path) {
                                                    updateVersionInfo(p_currentVersion.getVersion_info().getVersion(), file_path, getResources().getString(R.string.download_success));
                                                }

                                                @Override
                                                public void onDownloadError() {

                                                }
                                            }).start();
                                        }
                                    });
                                    alert.show();
                                }
                            } else if (isFirst) {
                                isFirst = false;
                                reqBoardData();
                            }
                        }
                    } catch (TokenException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response still loads the board, so the kiosk works when the version
                    // service gives no answer. reqBoardData clears isFirst when it completes.
                    reqBoardData();
                }
            }
        });
        versionServiceListener.connect(null);
    }

    /**
     * Reports a version and status to the backend along with the board token and the wlan0 MAC
     * address. It is called after a download with the new version and file path, and from onResume
     * with the running version and an empty path.
     */
    private void updateVersionInfo(final String version, final String file_path, final String status) {
        final ServiceListener<M_Return> m_returnServiceListener = new ServiceListener<>(this);
        m_returnServiceListener.setTaskListener(new ServiceListener.OnTaskExecute<M_Return>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public M_Return onTaskProcess() {
                M_Update m_update = new M_Update();
                m_update.setApp_name(getResources().getString(R.string.app_name_update));
                m_update.setBoard_token(sharedPref.getBoardToken());
                m_update.setDevice_id(getMacAddress());
                m_update.setStatus(status);
                m_update.setVersion(version);

                return Service.updateVersionInfo(sharedPref.getUserToken(), m_update, QueueActivity.this);
            }

            @Override
            public void onTaskComplete(M_Return m_return) {
                try {
                    if (m_return != null && CheckResult.checkSuccess(m_return.getReturn_code())) {
                        // Only a report for a version different from the running one launches the
                        // installer. The running version is saved first so that onResume, after
                        // the upgrade restarts the app, can see the stored value differs and
                        // report success. The onResume call passes versionNow itself, so it never
                        // reaches this branch.
                        if (!versionNow.equals(version)) {
                            sharedPref.insertVersionUpdate(versionNow);
                            isShow = false;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(file_path)), "application/vnd.android.package-archive");
                            // FLAG_ACTIVITY_NEW_TASK lets the package installer start as its own
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } catch (TokenException e) {
                    e.printStackTrace();
                }
            }
        });
        m_returnServiceListener.connect(null);
    }

    /**
     * Looks only at the network interface named wlan0. A wlan0 without a hardware address yields
     * an empty string; no wlan0 or an enumeration exception yields the constant at the end.
     */
    public String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. For example, the
                    // bytes 0x1A and 0x2B give "1A:2B:", and the trailing colon is removed below.
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Sends the comma-joined service ids to the backend. On success it prints the returned ticket
     * on a new thread and clears the selection. A progress dialog covers the request.
     */
    public void submitQueue(final String service_list) {
        final ServiceListener<M_SubmitQueue> m_submitQueueServiceListener = new ServiceListener<>(this);
        m_submitQueueServiceListener.setDialog(false);
        m_submitQueueServiceListener.setTaskListener(new ServiceListener.OnTaskExecute<M_SubmitQueue>() {
            @Override
            public void onTaskStart() {
                // The printer API is stopped before the request, and pd is created here, so
                // onTaskComplete can always dismiss it.
                bixolonPrinterApi.stop();
                pd = ProgressDialog.show(QueueActivity.this, "", "Loading...");
            }

            @Override
            public M_SubmitQueue onTaskProcess() {
                return Service.submitQueue(sharedPref.getUserToken(), service_list, QueueActivity.this);
            }

            @Override
            public void onTaskComplete(final M_SubmitQueue m_submitQueue) {
                // Resets the adapter's isUse flag on every completion, before the result is
                // examined.
                serviceItemAdapter.isUse = false;
                gc();
                if (m_submitQueue != null) {
                    try {
                        if (CheckResult.checkSuccess(m_submitQueue.getResult())) {
                            // Printing runs on its own thread so the printer writes do not run in
                            // the completion callback. runPrint uses the serviceName fields set by
                            // getServiceID, not the adapter selection.
                            thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    runPrint(m_submitQueue);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });

                                }
                            });
                            thread.start();

                            // The selection is cleared half a second after the print thread
                            // starts. The sleep can throw InterruptedException, which is caught
                            // below.
                            Thread.sleep(500);
                            serviceItemAdapter.clearSelection();

                        }
                    } catch (TokenException e) {
                        e.printStackTrace();
                        // Only a TokenException whose message is the same string object as "token
                        // ex" triggers the re-login path. Unlike reqBoardData, this path keeps the
                        // login data and deletes only the token.
                        if (e.getMessage() == "token ex") {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.txt_please_login_again), Toast.LENGTH_SHORT).show();
                            sharedPref.deleteUserToken();
                            Intent intent = new Intent(QueueActivity.this, LoginActivity.class);
                            previousActivity(intent, 0);
                            finish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on every completion path, including a null response and a token failure,
                // so the loading dialog always closes.
                pd.dismiss();
            }
        });
        m_submitQueueServiceListener.connect(null);
    }

    /**
     * Chooses the ticket layout from the stored print style. The normal style uses printQueue; any
     * other style passes the slip images, logo images, both language settings and a QR link to
     * printShort.
     */
    private void runPrint(M_SubmitQueue m_submitQueue) {
        if (sharedPref.getPrintStyle().equals("normal")) {
            printQueue(m_submitQueue);
        } else {
            try {
                // The service language list is re-read from settings here rather than taken from
                // list_service_language, so a change made after onCreate is still used.
                bixolonPrinterApi.printShort(m_submitQueue, logo_queq, m_boardDetail, serviceName, serviceName_en
                        , picturePrint, imagePrintLogo, settings.getInt("list_service_language", 0), service_language
                        , "https://portal.example/QrPortal?type=shop&id=" + m_submitQueue.getQr_code());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints fixed sample strings with the double-byte font at different size arguments, then
     * feeds paper, cuts and kicks the drawer. It runs on the calling thread and does not check the
     * printer connection first.
     */
    private void testPrint() {
        bixolonPrinterApi.getBixolonPrinter().setDoubleByteFont(127);
        bixolonPrinterApi.getBixolonPrinter().printText("\u30b7\u30e7\u30c3\u30d7\u540daaa\u0e1f\u0e2b\u0e01\u0e14", 0, 0, 16, false);
        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);

        bixolonPrinterApi.getBixolonPrinter().printText("\u30b7\u30e7\u30c3\u30d7\u540d", 0, 1, 16, false);
        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);

        bixolonPrinterApi.getBixolonPrinter().printText("\u30b7\u30e7\u30c3\u30d7\u540d", 0, 2, 16, false);
        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
        bixolonPrinterApi.getBixolonPrinter().printText("\u4e0a", 0, 1, 16, false);
        bixolonPrinterApi.getBixolonPrinter().lineFeed(5, false);

        bixolonPrinterApi.getBixolonPrinter().cutPaper(true);
        bixolonPrinterApi.getBixolonPrinter().kickOutDrawer(1);
        gc();
    }

    /**
     * Prints the normal ticket on a new thread when the printer reports a connection; otherwise it
     * only sets isHolderPrint. Any exception while printing is caught inside the thread and ends
     * the ticket at that point.
     */
    private void printQueue(final M_SubmitQueue m_submitQueue) {
        if (bixolonPrinterApi.getConnectedPrinter()) {
            Thread t = new Thread() {
                @SuppressLint("StringFormatMatches")
                public void run() {
                    try {
                        // The language code picks the printer font. TH, EN and any unlisted code
                        // share single-byte font 35, JA uses double-byte font 127, and ZH or ZH_TW
                        // use double-byte font 125.
                        if (sharedPref.getLanguageCode().toUpperCase().equals("TH")) {
                            bixolonPrinterApi.getBixolonPrinter().setSingleByteFont(35);

                        } else if (sharedPref.getLanguageCode().toUpperCase().equals("EN")) {
                            bixolonPrinterApi.getBixolonPrinter().setSingleByteFont(35);
                        } else if (sharedPref.getLanguageCode().toUpperCase().equals("JA")) {
                            bixolonPrinterApi.getBixolonPrinter().setDoubleByteFont(127);

                        } else if (sharedPref.getLanguageCode().toUpperCase().equals("ZH_TW") || sharedPref.getLanguageCode().toUpperCase().equals("ZH")) {
                            bixolonPrinterApi.getBixolonPrinter().setDoubleByteFont(125);
                        } else {
                            bixolonPrinterApi.getBixolonPrinter().setSingleByteFont(35);
                        }

                        // The downloaded login logo is used when Glide has delivered it; otherwise
                        // the bundled default logo is printed at the same size.
                        if (logo_queq != null) {
                            bixolonPrinterApi.getBixolonPrinter().printBitmap(logo_queq, 1, 260, 40, false);
                        } else {
                            bixolonPrinterApi.getBixolonPrinter().printBitmap(logo_queq_default, 1, 260, 40, false);
                        }
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);

                        // m_boardDetail is set by setBoard. If a ticket is printed while it is
                        // still null, this line throws and the outer catch ends the ticket here.
                        bixolonPrinterApi.getBixolonPrinter().printText(m_boardDetail.getBoard_name(), 1, 1, 16, false);
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                        bixolonPrinterApi.getBixolonPrinter().printText(m_boardDetail.getLocation_name(), 1, 1, 16, false);
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(2, false);

                        bixolonPrinterApi.getBixolonPrinter().printText(m_submitQueue.getQueue_number(), 1, 0, 34, false);
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                        try {
                            // If printing the localized name list throws, the base name list is
                            // printed instead.
                            bixolonPrinterApi.getBixolonPrinter().printText(serviceName_lang, 1, 1, 16, false);
                        } catch (Exception e) {
                            bixolonPrinterApi.getBixolonPrinter().printText(serviceName, 1, 1, 16, false);
                            e.printStackTrace();
                        }
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                        // The waiting count is formatted into the localized previous-queue string
                        // resource.
                        bixolonPrinterApi.getBixolonPrinter().printText(String.format(getString(R.string.text_previous_queue), m_submitQueue.getNumber_of_waiting()), 1, 0, 0, false);
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                        if (sharedPref.getLanguageCode().toUpperCase().equals("TH")) {
                            // Only TH gets a Thai date format; every other language code gets the
                            // EN format.
                            bixolonPrinterApi.getBixolonPrinter().printText(ConvertDate.DateByLanguage(m_submitQueue.getQueue_datetime(), "TH"), 1, 0, 0, false);
                        } else {
                            bixolonPrinterApi.getBixolonPrinter().printText(ConvertDate.DateByLanguage(m_submitQueue.getQueue_datetime(), "EN"), 1, 0, 0, false);
                        }
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                        bixolonPrinterApi.getBixolonPrinter().printText(m_config.getText_bottom(), 1, 0, 0, false);
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                        // The QR code encodes a fixed portal link followed by the ticket's qr_code
                        // value.
                        bixolonPrinterApi.getBixolonPrinter().printQrCode("https://portal.example/QrPortal?type=shop&id=" + m_submitQueue.getQr_code(), 1, 50, 4, true);

                        if (imagePrintLogo != null && imagePrintLogo.size() > 0) {
                            // Only the first file in the picture_logo folder is decoded and
                            // printed. The path is rebuilt here because path_picture_slip may have
                            // been overwritten.
                            bixolonPrinterApi.getBixolonPrinter().printBitmap(BitmapFactory.decodeFile(storageManager.getPathAds("/picture_logo/") + imagePrintLogo.get(0)), 1, 100, 40, false);
                        }

                        // Five blank lines come before the cut so that the last printed content
                        // clears the cutter.
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(5, false);
                        bixolonPrinterApi.getBixolonPrinter().cutPaper(true);
                        bixolonPrinterApi.getBixolonPrinter().kickOutDrawer(1);
                        gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
            isHolderPrint = false;
        } else {
            isHolderPrint = true;
        }
    }

    /**
     * Builds the comma-separated id list of the selected services in selection order, and fills
     * serviceName, serviceName_en and serviceName_lang the same way. For example, selected ids 3
     * and 7 named Pay and Refund give "3,7" and "Pay,Refund". With nothing selected it returns an
     * empty string and leaves the name fields unchanged.
     */
    private String getServiceID() {
        StringBuilder service_list = new StringBuilder();
        if (serviceItemAdapter.getSelectedItemCount() > 0) {
            for (int i = 0; i < serviceItemAdapter.getSelectedItems().size(); i++) {
                // An empty builder marks the first selected item. That item replaces the names
                // left over from any earlier submit instead of appending to them.
                if (service_list.toString().equals("")) {
                    service_list = new StringBuilder(String.valueOf(serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_id()));
                    serviceName = serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                    serviceName_en = serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_en();

                    // For LO, and for items without alternative names, the localized name is the
                    // base service name. Otherwise the alt list is looked up with the language
                    // code exactly as stored, falling back to the base name when that entry is
                    // null.
                    if (serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list() != null) {
                        if (sharedPref.getLanguageCode().toUpperCase().equals("LO")) {
                            serviceName_lang = serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                        } else {
                            if (serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list().get(sharedPref.getLanguageCode()) != null) {
                                serviceName_lang = serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list().get(sharedPref.getLanguageCode());
                            } else {
                                serviceName_lang = serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                            }
                        }
                    } else {
                        serviceName_lang = serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                    }

                } else {
                    service_list.append(",").append(serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_id());
                    serviceName = serviceName + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                    serviceName_en = serviceName_en + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_en();
                    // localized names collected so far, before this item is appended
                    String previousServiceNameLang = serviceName_lang;

                    if (serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list() != null) {
                        if (sharedPref.getLanguageCode().toUpperCase().equals("LO")) {
                            serviceName_lang = previousServiceNameLang + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                        } else {
                            try {
                                serviceName_lang = previousServiceNameLang + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list().get(sharedPref.getLanguageCode());
                            } catch (Exception e) {
                                serviceName_lang = previousServiceNameLang + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                            }

                            // This check sets the final value for the item. A missing translation
                            // for the current code falls back to the base name; for example,
                            // previous "Pay" plus an untranslated "Refund" gives "Pay,Refund".
                            if (serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list().get(sharedPref.getLanguageCode()) != null) {
                                serviceName_lang = previousServiceNameLang + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name_alt_list().get(sharedPref.getLanguageCode());
                            } else {
                                serviceName_lang = previousServiceNameLang + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                            }
                        }
                    } else {
                        serviceName_lang = previousServiceNameLang + "," + serviceItemAdapter.getItem(serviceItemAdapter.getSelectedItems().get(i)).getService_name();
                    }
                }
            }
            return service_list.toString();
        } else {
            return service_list.toString();
        }
    }

    /**
     * Keeps the board detail that printQueue and printShort read, and shows its board and location
     * names.
     */
    private void setBoard(M_BoardDetail m_boardDetail) {
        this.m_boardDetail = m_boardDetail;
        tvBoardName.setText(this.m_boardDetail.getBoard_name());
        tvLocation.setText(this.m_boardDetail.getLocation_name());
    }

    /**
     * Installs the service list into the adapter and only then connects the socket. onResponse
     * indexes into adapter items, so the list must already be present when updates arrive.
     */
    private void setService(P_Service p_service) {
        this.p_service = p_service;

        serviceItemAdapter.setService(this.p_service.getService_list());
        recyclerService.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerService.setAdapter(serviceItemAdapter);

        // The socket connection uses the board token and a separate socket token taken from
        // sharedPref.
        callWebSocketService.connectServiceSocket(this, sharedPref.getBoardToken(), sharedPref.getUserTokenSocket());
    }

    /**
     * findViewHolderForAdapterPosition returns null when the row is not currently laid out. In
     * that case only the model's count has changed, and the row shows it when it is next bound.
     */
    private void reloadQueueWaiting(int position, M_Service m_service) {
        ServiceItemAdapter.ServiceViewHolder serviceViewHolder = (ServiceItemAdapter.ServiceViewHolder) recyclerService.findViewHolderForAdapterPosition(position);
        if (serviceViewHolder != null) {
            serviceViewHolder.reloadQueueWaiting(m_service);
        }
    }

    @Override
    public void onClick(View v) {
        // The queue button submits only when at least one service is selected. Other clickable
        // views registered with this listener, such as the printer and board labels, fall through
        // without any action.
        if (v.equals(btQueue)) {
            if (serviceItemAdapter.getSelectedItemCount() > 0) {
                submitQueue(getServiceID());
            }
        } else if (v.equals(buttonTestPrint)) {
            testPrint();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;

        // A stored pending version that differs from the running one means an installed update has
        // restarted the app. The entry is cleared, and success is reported for the running
        // version.
        if (!sharedPref.getVersionUpdate().equals("")) {
            if (!sharedPref.getVersionUpdate().equals(versionNow)) {
                sharedPref.deleteVersionUpdate();
                updateVersionInfo(versionNow, "", getResources().getString(R.string.update_success));
            }
        }

        // The version check, and through it the board load, runs only until isFirst is cleared.
        if (isFirst) {
            reqUpdateVersion();
        }
        // A new printer API object is created on every resume, because onPause and onStop
        // disconnect the previous one.
        bixolonPrinterApi = new BixolonPrinterApi(this, this);
        bixolonPrinterApi.setActivityPause(false);
        bixolonPrinterApi.connectPrinterFromBluetooth();
    }

    @Override
    protected void onPause() {
        // Disconnects the printer and marks the API as paused, so no connection is held while the
        // screen is hidden.
        isPause = true;
        bixolonPrinterApi.disconnect();
        bixolonPrinterApi.setActivityPause(true);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Repeats the pause steps in case the activity stops.
        super.onStop();
        isPause = true;
        bixolonPrinterApi.disconnect();
        bixolonPrinterApi.setActivityPause(true);
    }

    @Override
    public void onClickItemSelected(int position) {
        selectService(position);
    }

    private void selectService(int position) {
        serviceItemAdapter.toggleSelection(position);
    }

    /**
     * Applies the waiting counts A to D to the adapter items at the indexes the adapter reports,
     * where -1 means that slot has no service. Each row is refreshed only if it is on screen, and
     * a null list is ignored.
     */
    @Override
    public void onResponse(boolean isSuccess, int status_type, M_WaitingQueueList m_waitingQueueList) {
        if (m_waitingQueueList != null) {
            if (serviceItemAdapter.getIndex_a() != -1) {
                serviceItemAdapter.getItem(serviceItemAdapter.getIndex_a()).setQueue_waiting(m_waitingQueueList.getCount_A());
                reloadQueueWaiting(serviceItemAdapter.getIndex_a(), serviceItemAdapter.getItem(serviceItemAdapter.getIndex_a()));
            }
            if (serviceItemAdapter.getIndex_b() != -1) {
                serviceItemAdapter.getItem(serviceItemAdapter.getIndex_b()).setQueue_waiting(m_waitingQueueList.getCount_B());
                reloadQueueWaiting(serviceItemAdapter.getIndex_b(), serviceItemAdapter.getItem(serviceItemAdapter.getIndex_b()));
            }
            if (serviceItemAdapter.getIndex_c() != -1) {
                serviceItemAdapter.getItem(serviceItemAdapter.getIndex_c()).setQueue_waiting(m_waitingQueueList.getCount_C());
                reloadQueueWaiting(serviceItemAdapter.getIndex_c(), serviceItemAdapter.getItem(serviceItemAdapter.getIndex_c()));
            }
            if (serviceItemAdapter.getIndex_d() != -1) {
                serviceItemAdapter.getItem(serviceItemAdapter.getIndex_d()).setQueue_waiting(m_waitingQueueList.getCount_D());
                reloadQueueWaiting(serviceItemAdapter.getIndex_d(), serviceItemAdapter.getItem(serviceItemAdapter.getIndex_d()));
            }
            gc();
        }
    }

    @Override
    public void onNetworkConnect(int status) {
        // Socket callbacks may arrive off the main thread, so both icon changes are posted to the
        // UI thread. Any status other than disconnected shows the connected icon.
        if (status == CallWebSocketService.STATUS_DISCONNECTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvVersion.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wifi_notconnect), null, null, null);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvVersion.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wifi_conect), null, null, null);
                }
            });
        }
    }

    @Override
    public void onConnectPrinterSuccess(int status) {
        // Success and error both go through updateStatusPrinter, which decides from the status
        // code alone.
        updateStatusPrinter(status);
    }

    @Override
    public void onConnectPrinterError(int status) {
        updateStatusPrinter(status);
    }

    /**
     * A long press on the version label asks to log out. Confirming deletes only the user token
     * and opens LoginActivity. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.equals(tvVersion)) {
            DialogCreate dialogCreate = new DialogCreate(this);
            dialogCreate.alert2Button(getResources().getString(R.string.txt_logout),
                    getResources().getString(R.string.txt_ok),
                    getResources().getString(R.string.dialog_language_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sharedPref.deleteUserToken();
                            Intent intent = new Intent(QueueActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        return false;
    }

    /**
     * A ready printer shows the connected icon and stops the API. Any other status shows the
     * disconnected icon and immediately starts a new Bluetooth connection, so errors keep retrying
     * through onConnectPrinterError.
     */
    private void updateStatusPrinter(int status) {
        if (status == BixolonPrinterApi.STATUS_PRINTERREADY) {
            tvPrinter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.printer_connect), null, null, null);
            bixolonPrinterApi.stop();
        } else {
            tvPrinter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.printer_notconnect), null, null, null);
            bixolonPrinterApi.stop();
            bixolonPrinterApi.setActivityPause(false);
            bixolonPrinterApi.connectPrinterFromBluetooth();
        }
    }

    /**
     * Unlike onClick, this does not check the selection count, so an empty selection submits an
     * empty id string.
     */
    public void submitQueueFromItemClick() {
        submitQueue(getServiceID());
    }

    @Override
    protected void onDestroy() {
        try {
            // thread is assigned only after a successful submit, so interrupt throws
            // NullPointerException when nothing was printed; the catch absorbs it so onDestroy
            // still reaches super.
            thread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    private String cutText(String text) {
        if (text.length() > LINE_CHARS) {
            String chunks = "";
            String textToPrintInNextLine = "";
            while (text.length() > LINE_CHARS) { // lets cut the text and put in pieces while length is more than 32
                textToPrintInNextLine = text.substring(0, LINE_CHARS);
                if (textToPrintInNextLine.lastIndexOf(" ") != -1) {
                    textToPrintInNextLine = textToPrintInNextLine.substring(0, textToPrintInNextLine.lastIndexOf(" "));
                    textToPrintInNextLine = textToPrintInNextLine.trim() + "\n";
                    chunks = chunks + textToPrintInNextLine;
                } else {
                    textToPrintInNextLine = textToPrintInNextLine.substring(0, LINE_CHARS).trim() + "\n";
                    chunks = chunks + textToPrintInNextLine;
                }
                text = text.substring(textToPrintInNextLine.length(), text.length());
            }

            text = chunks + text;
        }
        return text;
    }

    /**
     * Fetches the language list from the backend and passes a non-null result to
     * checkDataLanguage, which opens the picker. A null result does nothing.
     */
    public void connectApiReqLanguage() {
        ServiceListener<M_ResponseReqLanguage> responseReqLanguage = new ServiceListener<>(this);
        responseReqLanguage.setTaskListener(new ServiceListener.OnTaskExecute<M_ResponseReqLanguage>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public M_ResponseReqLanguage onTaskProcess() {
                return Service.reqLanguage(QueueActivity.this);
            }

            @Override
            public void onTaskComplete(final M_ResponseReqLanguage responseReqLanguage) {
                if (responseReqLanguage != null) {
                    checkDataLanguage(responseReqLanguage);
                }
            }
        });
        responseReqLanguage.connect(null);
    }

    /**
     * Turns the stored language code into a Locale. "zh-Hant" maps to Chinese with Taiwan's
     * country code, and any other code is used as the language directly. The result is set both as
     * the default and as the current locale.
     */
    private void setLanguage() {
        Locale currentLocaleForFlag = getCurrentLanguage();
        Log.d("getLanguageCode :", currentLocaleForFlag.toString());
        Locale locale;
        switch (sharedPref.getLanguageCode()) {
            case "zh-Hant":
                locale = new Locale("zh", Locale.TAIWAN.getCountry());
                break;
            default:
                locale = new Locale(sharedPref.getLanguageCode());
                break;
        }
        setDefaultLanguage(locale);
        setLanguage(locale);
        Log.d("getLanguageCode :", sharedPref.getLanguageCode());
    }

    /**
     * Shows the language list in a bottom sheet. When the adapter invokes its callback, the sheet
     * closes, the stored locale is re-applied, and the activity restarts from its own intent so
     * every view inflates again in the new language.
     */
    private void bottomSheetLanguage(List<M_ListLanguage> listLanguage) {

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_language, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.AppThemeBottomSheet);
        bottomSheetDialog.setContentView(bottomSheetView);
        RecyclerView recyclerView = bottomSheetView.findViewById(R.id.recyclerLanguage);
        ImageView iconClose = bottomSheetView.findViewById(R.id.closeLang);


        languageAdapter = new LanguageAdapter(sharedPref,QueueActivity.this,listLanguage, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                bottomSheetDialog.cancel();
                setLanguage();
                // finish is followed by startActivity with the same intent, which rebuilds the
                // screen and runs onCreate's locale and config steps again.
                finish();
                startActivity(getIntent());
                return null;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(QueueActivity.this));
        recyclerView.setAdapter(languageAdapter);
        bottomSheetDialog.show();
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.cancel();
            }
        });

    }

    private void checkDataLanguage(M_ResponseReqLanguage result) {
        // keep only the languages available on this device
        ArrayList<M_ListLanguage> listLanguage = new ArrayList<>();
        ArrayList<M_ListLanguage> listLanguage2 = result.getLstLanguage();
        for (int i = 0; i < result.getLstLanguage().size(); i++) {
            // Matches each language by its code against sharedPref.languageInDevice(), keeping the
            // order of the server list.
            if (sharedPref.languageInDevice().contains(result.getLstLanguage().get(i).getLanguage_code())) {
                listLanguage.add(result.getLstLanguage().get(i));
            }
        }
        listLanguage2.removeAll(listLanguage);
        bottomSheetLanguage(listLanguage);

    }

    private void setText() {
        startActivity(getIntent());
    }
}
