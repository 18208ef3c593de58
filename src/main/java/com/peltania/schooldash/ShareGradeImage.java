/*
 * Runnable for api-get-grade-image: opens PagerActivity on one getGradeImage.aspx image, with
 * extras selecting the share action, the itm_share option and the grade category. Any exception is
 * printed and the activity still starts.
 */
package com.peltania.schooldash;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

class ShareGradeImage implements Runnable
{
    ShareGradeImage( AppWebViewClient client, String[] args )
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
        try
        {
            // Both args go into the query as received, without decoding, and the stored token is
            // read with AppHelper.cipherKeyB: args ["Y1", "mid"] give
            // "getGradeImage.aspx?yearRangeName=Y1&examKind=mid&token=…".
            String qStr2 = "yearRangeName=" + args[0];
            qStr2 += "&examKind=" + args[1];
            qStr2 += "&token=" + AppSettings.getToken(AppHelper.cipherKeyB);
            dataObj.put( "url", "getGradeImage.aspx?" + qStr2 );
            dataObj.put( "desc", "" );
            dataArr.put( dataObj );

            i.putExtra( "Data-JsonUrls", dataArr.toString() );
            i.putExtra( "Data-ix", 0 );
            i.putExtra( "Data-Title", "مشاركة العلامات" );
            i.putExtra( "Data-Action", "share" );
            i.putExtra( "Data-Option1", "itm_share" );
            i.putExtra( "Data-Category", "grade" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        AppHelper.mainActivity.startActivity(i);
    }
}
