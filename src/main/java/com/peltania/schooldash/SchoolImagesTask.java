/*
 * Runnable for api-school-images: args[0] is parsed as the item id, args[1] is URL-decoded as the
 * server URL and args[2] is passed undecoded to fetchSchoolImages on the owning client. Only
 * decoding errors are caught here; a non-numeric id lets NumberFormatException leave run.
 */
package com.peltania.schooldash;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class SchoolImagesTask implements Runnable
{
    SchoolImagesTask( AppWebViewClient client, String[] args )
    {
        owner = client;
        this.args = args;
    }
    
    final AppWebViewClient owner;
    final String[] args;

    public void run() {
        try
        {
            int itemId = Integer.parseInt(args[0]);
            String serverUrl = URLDecoder.decode(args[1], "UTF-8");
            String wantedSch = args[2];
            
            owner.fetchSchoolImages(itemId, serverUrl, wantedSch);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
