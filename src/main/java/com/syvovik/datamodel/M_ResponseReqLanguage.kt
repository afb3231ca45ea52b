/*
 * Pairs a return code and message with a list of language entries.
 */
package com.syvovik.datamodel

import java.util.ArrayList

data class M_ResponseReqLanguage(
        var return_code: String,
        var return_message: String,
        var lstLanguage: ArrayList<M_ListLanguage>

)
