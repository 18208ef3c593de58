/*
 * Parses the query string as a long when run and stores it, through the main activity, as the
 * user's privilege flags.
 */
package com.peltania.schooldash;

class ApplyPrivileges implements Runnable
{
    ApplyPrivileges( AppWebViewClient client, String qStr )
    {
        owner = client;
        this.qStr = qStr;
    }
    
    final AppWebViewClient owner;
    final String qStr;
    
    public void run()
    {
        // A string that is not a whole decimal number throws NumberFormatException out of run.
        long schoolId = Long.parseLong(qStr);
        AppHelper.mainActivity.applyPrivileges(schoolId);
    }
}
