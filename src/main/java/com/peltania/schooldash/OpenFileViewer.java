/*
 * Runnable for api-open-image: opens PagerActivity on a one-item list holding the URL-decoded
 * args[0] with an empty description, at index 0. args[2], when present, is decoded into
 * Data-DomainStr and args[1] into Data-Title, with a fixed Arabic title otherwise.
 */
package com.peltania.schooldash;

import android.content.Intent;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

class OpenFileViewer implements Runnable
{
    OpenFileViewer( AppWebViewClient client, String[] args )
    {
        owner = client;
        this.args = args;
    }
    
    final AppWebViewClient owner;
    final String[] args;
    
    public void run()
    {
        Intent i = new Intent(AppHelper.mainActivity, PagerActivity.class);
        JSONArray dataArr = new JSONArray();
        JSONObject dataObj = new JSONObject();
        // Any exception, such as a missing args[0], is only printed; the activity still starts
        // with whatever extras were added before it.
        try
        {
            dataObj.put("url", URLDecoder.decode(args[0], "UTF-8"));
            dataObj.put("desc", "");
            dataArr.put(dataObj);
            
            i.putExtra("Data-JsonUrls", dataArr.toString());
            i.putExtra("Data-ix", 0);
            if (args.length > 2)
                i.putExtra("Data-DomainStr", URLDecoder.decode(args[2], "UTF-8"));

            if (args.length > 1)
            {
                i.putExtra("Data-Title", URLDecoder.decode(args[1], "UTF-8"));
            }
            else
            {
                i.putExtra("Data-Title", "صورة الملف");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        AppHelper.mainActivity.startActivity(i);
    }
}
