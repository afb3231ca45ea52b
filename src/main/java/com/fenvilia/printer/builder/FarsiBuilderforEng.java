package com.fenvilia.printer.builder;

import java.nio.ByteBuffer;

/**
 * Converts text with mixed Farsi and left-to-right runs into printer bytes, one byte per
 * character, laid out line by line in reverse character order.
 */
public class FarsiBuilderforEng {
	    /**
	     * Lines come out in reverse order: the last line of data is written first.
	     */
	    public static byte[] UnicodeToIranforEng(String data) {

	        int cnt_Enter = 0;
	        // Counts line breaks so there is one slot per line, even where split drops trailing
	        // empty pieces.
	        for (int i = 0; i < data.length() - 1; i++) {
	            if (data.substring(i, i + 1).equals("\n")) {
	                cnt_Enter++;
	            }
	        }
	        String[] temp_Lines = data.split("\n");
	        String[] Str_Lines = new String[cnt_Enter + 1];
	        // split returns no pieces when data holds only line breaks, so each slot gets a lone
	        // "\n".
	        if (temp_Lines.length == 0) {
	            for (int i = 0; i < Str_Lines.length; i++) {
	                Str_Lines[i] = "\n";
	            }
	        } else {
	            for (int i = 0; i < temp_Lines.length; i++) {
	                // Fills slots back to front, so Str_Lines[0] holds the last line of data; the
	                // trailing empty lines that split dropped are the slots left null at the front.
	                Str_Lines[Str_Lines.length - 1 - i] = temp_Lines[i];
	            }
	            for (int i = 0; i < Str_Lines.length; i++) {
	                // An empty line is sent as a single "\n" so it still produces output.
	                if (Str_Lines[i] == null || Str_Lines[i].length() == 0) {
	                    Str_Lines[i] = "\n";
	                }
	            }

	        }

	                    // Each character maps to exactly one byte in Text_To_Byte, so the buffer
	                    // is sized at one byte per character of data plus one per line. An
	                    // overflow here would throw BufferOverflowException.
	                    ByteBuffer ResultBuf = ByteBuffer.allocate(data.length()+Str_Lines.length);
	        for (int l = 0; l < Str_Lines.length; l++) {
	            String Txt_Send = Str_Lines[l];


	            boolean English_Lang = false;
	            boolean Prev_English_Lang = false;
	            String Sub_Str = "";
	            char[] Chr_Send = Txt_Send.toCharArray();

	            // Walks the line from its last character to its first, so Sub_Str gathers each run
	            // in reverse order.
	            for (int i = Chr_Send.length - 1; i >= 0; i--) {

	                if (Chr_Send[i] != ' ') {
	                    // A change of direction flushes the run gathered so far. The run is
	                    // flushed under its own direction, which is the opposite of the current
	                    // character's.
	                    if (Is_English(Chr_Send[i])) {
	                        English_Lang = true;
	                        if (Prev_English_Lang == false) {
	                            // The run just ended was right-to-left, so it is sent unreversed
	                            // and keeps its backwards order.
	                            byte[] Result = Text_To_Byte(Sub_Str, false);
	                            ResultBuf.put(Result);
	                            Sub_Str = "";
	                        }
	                    } else {
	                        English_Lang = false;
	                        if (Prev_English_Lang == true) {
	                            // The run just ended was left-to-right, so it is reversed back to
	                            // reading order.
	                            byte[] Result = Text_To_Byte(Sub_Str, true);
	                            ResultBuf.put(Result);
	                            Sub_Str = "";
	                        }
	                    }
	                    
	                } else {
	                    // Decides which run a space joins. It looks ahead to the next non-space
	                    // character in the walk. If that character's direction differs, the
	                    // current run is flushed, and the space opens the run that follows. Spaces
	                    // at the very start of the line leave the run unchanged.
	                    for (int j = i - 1; j >= 0; j--) {
	                        if (Chr_Send[j] != ' ') {
	                            if (Is_English(Chr_Send[j]) == English_Lang) {
	                                break;
	                            } else {
	                                byte[] Result = Text_To_Byte(Sub_Str, English_Lang);
	                                ResultBuf.put(Result);
	                                Sub_Str = "";
	                                break;
	                            }
	                        }
	                    }
	                }

	                // Every character, spaces included, is added after any flush, so it starts or
	                // extends the current run.
	                Sub_Str = Sub_Str + Chr_Send[i];
	                Prev_English_Lang = English_Lang;
	                // The first character of the line is the last one visited, so the final run is
	                // flushed here.
	                if (i == 0) {

	                    if (English_Lang == true) {
	                    	byte[] Result = Text_To_Byte(Sub_Str, true);
	                    	ResultBuf.put(Result);
	                    } else {
	                    	byte[] Result = Text_To_Byte(Sub_Str, false);
	                    	ResultBuf.put(Result);
	                    }

	                }
	            }
	        }

	        // Returns the whole backing array, so any capacity not written stays as zero bytes at
	        // the end.
	        return ResultBuf.array();

	    }

	    /**
	     * Returns true for characters treated as part of a left-to-right run. These are codes 0 to
	     * 126, a few Arabic-block punctuation marks, the tatweel and the Extended Arabic-Indic
	     * digits 1776 to 1785. Any other character, including Farsi letters, returns false.
	     */
	    static boolean Is_English(char Chr) {
	        boolean English = false;
	        // The space, code 32, is also in this set. The caller in UnicodeToIranforEng handles
	        // spaces before it reaches here.
	        switch ((int) Chr) {
	            case 0:
	            case 1:
	            case 2:
	            case 3:
	            case 4:
	            case 5:
	            case 6:
	            case 7:
	            case 8:
	            case 9:
	            case 10:
	            case 11:
	            case 12:
	            case 13:
	            case 14:
	            case 15:
	            case 16:
	            case 17:
	            case 18:
	            case 19:
	            case 20:
	            case 21:
	            case 22:
	            case 23:
	            case 24:
	            case 25:
	            case 26:
	            case 27:
	            case 28:
	            case 29:
	            case 30:
	            case 31:
	            case 32:
	            case 33:
	            case 34:
	            case 35:
	            case 36:
	            case 37:
	            case 38:
	            case 39:
	            case 40:
	            case 41:
	            case 42:
	            case 43:
	            case 44:
	            case 45:
	            case 46:
	            case 47:
	            case 48:
	            case 49:
	            case 50:
	            case 51:
	            case 52:
	            case 53:
	            case 54:
	            case 55:
	            case 56:
	            case 57:
	            case 58:
	            case 59:
	            case 60:
	            case 61:
	            case 62:
	            case 63:
	            case 64:
	            case 65:
	            case 66:
	            case 67:
	            case 68:
	            case 69:
	            case 70:
	            case 71:
	            case 72:
	            case 73:
	            case 74:
	            case 75:
	            case 76:
	            case 77:
	            case 78:
	            case 79:
	            case 80:
	            case 81:
	            case 82:
	            case 83:
	            case 84:
	            case 85:
	            case 86:
	            case 87:
	            case 88:
	            case 89:
	            case 90:
	            case 91:
	            case 92:
	            case 93:
	            case 94:
	            case 95:
	            case 96:
	            case 97:
	            case 98:
	            case 99:
	            case 100:
	            case 101:
	            case 102:
	            case 103:
	            case 104:
	            case 105:
	            case 106:
	            case 107:
	            case 108:
	            case 109:
	            case 110:
	            case 111:
	            case 112:
	            case 113:
	            case 114:
	            case 115:
	            case 116:
	            case 117:
	            case 118:
	            case 119:
	            case 120:
	            case 121:
	            case 122:
	            case 123:
	            case 124:
	            case 125:
	            case 126:
	            case 1542:
	            case 1548:
	            case 1567:
	            case 1569:
	            case 1570:
	            case 1600:
	            case 1776://0
	            case 1777://1
	            case 1778://2
	            case 1779://3
	            case 1780://4
	            case 1781://5
	            case 1782://6
	            case 1783://7
	            case 1784://8
	            case 1785://9
	                English = true;

	        }
	        return English;
	    }
	    
	       // Maps each character to the printer's Farsi code page, picking the joined or
	       // standalone glyph from the neighbouring characters.
	       static byte[] Text_To_Byte(String Str_Text,boolean Reverse) {
	        // Str_Text is in reverse order when it comes from UnicodeToIranforEng. Text[i - 1] is
	        // then the character after Text[i] in the source line, and Text[i + 1] is the one
	        // before it.
	        char[] Text = Str_Text.toCharArray();
	        // The output always has the same length as the input, which the caller's buffer size
	        // depends on.
	        byte[] Text_Byte = new byte[Text.length];

	        for (int i = 0; i < Text.length; i++) {
	            // Both flags start true, meaning no join on that side. Only the four-form letters
	            // change them.
	            boolean Monfasel_Pre = true;
	            boolean Monfasel_Post = true;

	            switch ((int) Text[i]) {

	                case 1548://،
	                    Text_Byte[i] = (byte) (0x8A);
	                    break;
	                case 1567://؟
	                    Text_Byte[i] = (byte) (0x8C);
	                    break;
	                case 1569://ء                    
	                    Text_Byte[i] = (byte) (0x8F);
	                    break;
	                case 1570://آ
	                    Text_Byte[i] = (byte) (0x8D);
	                    break;
	                case 1574://ئ
	                    Text_Byte[i] = (byte) (0x8E);
	                    break;
	                case 1575://ا
	                    // Alef picks its form from Text[i + 1]. It uses the isolated form at the
	                    // end of the string, after a letter from Monfasel_Char, or after a
	                    // left-to-right character. Otherwise it uses the joined form.
	                    try {
	                        if (i + 1 == Text.length) {
	                            Text_Byte[i] = (byte) 0x90;// ا تنها

	                        } else if (Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1])) {
	                            Text_Byte[i] = (byte) 0x90;// ا بعد از حرف جداکننده)ا ،د ،ذ ،ر ،ز ،ژ(
	                        } else {
	                            Text_Byte[i] = (byte) 0x91;// ا بعد از حروف غیر جداکننده
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) 0x90;// ا تنها
	                    }
	                    break;
	                case 1576://ب
	                    try {
	                        // For the two-form letters, index i - 1 is -1 when i is 0. The
	                        // resulting ArrayIndexOutOfBoundsException is caught, and the letter
	                        // gets its start-of-word form, the same as after a space.
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x93);// ب میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x92);// ب شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x92);// ب شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1662://پ
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x95);// پ میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x94);// پ شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x94);// پ شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1578://ت
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x97);// ت میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x96);// ت شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x96);// ت شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1579://ث
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x99);// ث میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x98);// ث شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x98);// ث شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1580://ج
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x9B);// ج میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x9A);// ج شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x9A);// ج شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1670://چ
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x9D);// چ میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x9C);// چ شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x9C);// چ شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1581://ح
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0x9F);// ح میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0x9E);// ح شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0x9E);// ح شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1582://خ
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xA1);// خ میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xA0);// خ شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xA0);// خ شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1583://د
	                    // These letters always get a single code, whatever their neighbours are.
	                    Text_Byte[i] = (byte) (0xA2);
	                    break;

	                case 1584://ذ
	                    Text_Byte[i] = (byte) (0xA3);
	                    break;

	                case 1585://ر
	                    Text_Byte[i] = (byte) (0xA4);
	                    break;

	                case 1586://ز
	                    Text_Byte[i] = (byte) (0xA5);
	                    break;

	                case 1688://ژ
	                    Text_Byte[i] = (byte) (0xA6);
	                    break;

	                case 1587://س
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xA8);// س میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xA7);// س شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xA7);// س شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1588://ش
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xAA);// ش میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xA9);// ش شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xA9);// ش شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1589://ص
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xAC);// ص میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xAB);// ص شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xAB);// ص شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1590://ض
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xAE);// ض میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xAD);// ض شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xAD);// ض شروع کلمه یا بعد از فاصله
	                    }
	                    break;
	                case 1591://ط
	                    Text_Byte[i] = (byte) (0xAF);
	                    break;

	                case 1592://ظ
	                    Text_Byte[i] = (byte) (0xE0);
	                    break;

	                case 1593://ع
	                    // The four-form letters test both neighbours. Monfasel_Pre becomes false
	                    // when Text[i + 1] is a joining Farsi letter. Monfasel_Post becomes false
	                    // when Text[i - 1] is neither a space nor a left-to-right character.
	                    Monfasel_Pre = true;
	                    Monfasel_Post = true;
	                    try {
	                        if ((i + 1) != Text.length) {
	                            if (!(Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1]))) {
	                                Monfasel_Pre = false;//قبل از ع چسبیده
	                            }
	                        }
	                    } catch (Exception e1) {
	                    }
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Monfasel_Post = false;//بعد از ع چسبیده
	                        }
	                    } catch (Exception e) {
	                    }

	                    // Four combinations give four codes here. For example, a letter with a
	                    // joining letter on both sides has both flags false and gets 0xe3.
	                    if (Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) 0xe1;// ع مفصلی
	                    } else if (!Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) 0xe2;//ع بعد از حروف پیوسته
	                    } else if (Monfasel_Pre && (!Monfasel_Post)) {
	                        Text_Byte[i] = (byte) 0xe4; // ع  قبل از حروف غیر پیوسته یا در  شروع کلمه
	                    } else if (!Monfasel_Pre && !Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xe3);
	                    }
	                    break;

	                case 1594://غ
	                    Monfasel_Pre = true;
	                    Monfasel_Post = true;
	                    try {
	                        if ((i + 1) != Text.length) {
	                            if (!(Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1]))) {
	                                Monfasel_Pre = false;//قبل از غ چسبیده
	                            }
	                        }
	                    } catch (Exception e1) {
	                    }
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Monfasel_Post = false;//بعد از غ چسبیده
	                        }
	                    } catch (Exception e) {
	                    }

	                    if (Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xe5);// غ مفصلی
	                    } else if (!Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xe6);//غ بعد از حروف پیوسته
	                    } else if (Monfasel_Pre && (!Monfasel_Post)) {
	                        Text_Byte[i] = (byte) 0xe8; // غ  قبل از حروف غیر پیوسته یا در  شروع کلمه
	                    } else if (!Monfasel_Pre && !Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xe7);
	                    }
	                    break;

	                case 1600://ـ
	                    Text_Byte[i] = (byte) (0x8b);
	                    break;

	                case 1601://ف
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xEA);// ف میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xE9);// ف شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xE9);// ف شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1602://ق
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xEC);// ق میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xEB);// ق شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xEB);// ق شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1705://ک
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xEE);// ک میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xED);// ک شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xED);// ک شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1711://گ
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xF0);// گ میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xEF);// گ شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xEF);// گ شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1604://ل
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xF3);// ل میان دو حرف

	                        } else {
	                            Text_Byte[i] = (byte) (0xF1);// ل شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xF1);// ل شروع کلمه یا بعد از فاصله
	                    }

	                    break;

	                case 1605://م
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xF5);// م میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xF4);// م شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xF4);// م شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1606://ن
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Text_Byte[i] = (byte) (0xF7);// ن میان دو حرف
	                        } else {
	                            Text_Byte[i] = (byte) (0xF6);// ن شروع کلمه یا بعد از فاصله
	                        }
	                    } catch (Exception e) {
	                        Text_Byte[i] = (byte) (0xF6);// ن شروع کلمه یا بعد از فاصله
	                    }
	                    break;

	                case 1608://و
	                    Text_Byte[i] = (byte) (0xF8);

	                    break;

	                case 1607://ه
	                    Monfasel_Pre = true;
	                    Monfasel_Post = true;
	                    try {
	                        if ((i + 1) != Text.length) {
	                            if (!(Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1]))) {
	                                Monfasel_Pre = false;//قبل از ه چسبیده
	                            }
	                        }
	                    } catch (Exception e1) {
	                    }
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Monfasel_Post = false;//بعد از ه چسبیده
	                        }
	                    } catch (Exception e) {
	                    }

	                    // For heh, both flag combinations with Monfasel_Post true give 0xf9, so
	                    // only three distinct codes are produced.
	                    if (Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xf9);// ه مفصلی
	                    } else if (!Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xf9);// ه مفصلی
	                    } else if (Monfasel_Pre && (!Monfasel_Post)) {
	                        Text_Byte[i] = (byte) 0xfb; // ه  قبل از حروف غیر پیوسته یا در  شروع کلمه
	                    } else if (!Monfasel_Pre && !Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xfa);

	                    }

	                    break;

	                case 1740://ی
	                    Monfasel_Pre = true;
	                    Monfasel_Post = true;
	                    try {
	                        if ((i + 1) != Text.length) {
	                            if (!(Monfasel_Char(Text[i + 1]) || Is_English(Text[i + 1]))) {
	                                Monfasel_Pre = false;//قبل از ی چسبیده
	                            }
	                        }
	                    } catch (Exception e1) {
	                    }
	                    try {
	                        if (!(Text[i - 1] == ' ' || Is_English(Text[i - 1]))) {
	                            Monfasel_Post = false;//بعد از ی چسبیده
	                        }
	                    } catch (Exception e) {
	                    }

	                    // For yeh, both combinations with Monfasel_Post false give 0xfe.
	                    if (Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xfc);// ی مفصلی
	                    } else if (!Monfasel_Pre && Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xfd);//  ی بعد از حروف پیوسته
	                    } else if (Monfasel_Pre && (!Monfasel_Post)) {
	                        Text_Byte[i] = (byte) 0xfe; // ی  قبل از حروف غیر پیوسته یا در  شروع کلمه
	                    } else if (!Monfasel_Pre && !Monfasel_Post) {
	                        Text_Byte[i] = (byte) (0xfe);
	                    }

	                    break;
					// Extended Arabic-Indic digits map in order onto 0x80 to 0x89. For example,
					// 1779 maps to 0x83.
					case 1776: //۰
						Text_Byte[i] = (byte) (0x80);
						break;
					case 1777: //۱
						Text_Byte[i] = (byte) (0x81);
						break;
					case 1778: //۲
						Text_Byte[i] = (byte) (0x82);
						break;
					case 1779: //۳
						Text_Byte[i] = (byte) (0x83);
						break;
					case 1780: //۴
						Text_Byte[i] = (byte) (0x84);
						break;
					case 1781: //۵
						Text_Byte[i] = (byte) (0x85);
						break;
					case 1782: //۶
						Text_Byte[i] = (byte) (0x86);
						break;
					case 1783: //۷
						Text_Byte[i] = (byte) (0x87);
						break;
					case 1784: //۸
						Text_Byte[i] = (byte) (0x88);
						break;
					case 1785: //۹
						Text_Byte[i] = (byte) (0x89);
						break;
	                default:
	                    // Any other character keeps only its low 8 bits. 'A', code 65, becomes
	                    // 0x41, and a character above 255 wraps to its code modulo 256.
	                    Text_Byte[i] = (byte) (int) Text[i];

	            }


	        }
	        // Reverse is true for left-to-right runs, which were gathered backwards and must be
	        // flipped back to reading order.
	        if(Reverse){
	            Text_Byte = Reverse_Byte(Text_Byte);
	        }
	        return Text_Byte;


	    }

	    /**
	     * Returns a new array holding the bytes in reverse order. The source array is left
	     * unchanged.
	     */
	    static byte[] Reverse_Byte(byte[] source) {
	        byte[] reversed = new byte[source.length];
	        for (int i = source.length - 1; i >= 0; i--) {
	            // For example, source {1, 2, 3} gives {3, 2, 1}.
	            reversed[source.length - 1 - i] = source[i];
	        }
	        return reversed;
	    }

	    /**
	     * Returns true for alef, dal, reh, zain, jeh and thal. After one of these, a following
	     * letter does not join on that side.
	     */
	    static boolean Monfasel_Char(char Chr) {
	        boolean Monfasel = false;
	        if (Chr == 'ا') {
	            Monfasel = true;
	        } else if (Chr == 'د') {
	            Monfasel = true;
	        } else if (Chr == 'ر') {
	            Monfasel = true;
	        } else if (Chr == 'ز') {
	            Monfasel = true;
	        } else if (Chr == 'ژ') {
	            Monfasel = true;
	        } else if (Chr == 'ذ') {
	            Monfasel = true;
	        }
		    return Monfasel;
		}

}
