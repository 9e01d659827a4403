/*
 * Bind response body, which Gson fills by matching the field names Code, Message and Data.
 */
package com.syvitia.android.wifiSignIn;

public class SendDataBack {
       public int Code;
       public String Message;
       public String Data;
}
