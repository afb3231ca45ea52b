package com.syvovik.datapackage;

import com.syvovik.datamodel.M_Result;
import com.syvovik.datamodel.M_Service;

import java.util.ArrayList;

/**
 * The board's services, in group order (prefix A to D).
 */
public class P_Service extends M_Result {

    /**
     * Null when the answer has no service_list key, so check before iterating.
     */
    private ArrayList<M_Service> service_list;

    public ArrayList<M_Service> getService_list() {
        return service_list;
    }
}
