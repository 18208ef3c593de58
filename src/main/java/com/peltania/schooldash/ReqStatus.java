/*
 * Integer codes compared against a response's reqStatus field. NextPaymentHandler treats statusOk
 * (100) as success.
 */
package com.peltania.schooldash;

class ReqStatus {
    public static int statusOk = 100;
    public static int status200 = 200;
    public static int status300 = 300;
    public static int status400 = 400;
    public static int status500 = 500;
    public static int status600 = 600;
    public static int status2040 = 2040;
    public static int status2050 = 2050;
}
