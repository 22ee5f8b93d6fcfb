/*
 * Turns a failed reply or a transport error into a message and code. The code comes straight from
 * the reply or the caller. The message is read from the "massage" key of a JSON error body, falls
 * back to string stripping or the exception text, and is empty when there is no error body.
 */
package com.bravevia.solution.http;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseError {
    String massage = "";
    int code=0;
    public ResponseError(String m,int c) {
        massage=m;
        code=c;
    }

    /**
     * The code is stored first, so it survives whatever happens while the body is parsed.
     */
    public ResponseError(retrofit2.Response<?> response) {
        this.code = response.code();
        String errorText = "Failed";
        try {
            if (response.errorBody()!=null) {
                errorText=response.errorBody().string();
                Log.d("ffffffffff",errorText);
                massage =new JSONObject(errorText).getString("massage");
                return;
            }

            this.massage = "";
            Log.d("llll","32");
        } catch (IOException | JSONException e) {
            Log.d("llll-",errorText);
            Log.d("llll",errorText.contains("massage")+"");

            // If the text is not valid JSON but contains the key, the JSON prefix and closing
            // braces are cut away by plain string replacement; otherwise the parse or read
            // exception's message is used.
            if (errorText.contains("massage")){
                massage =errorText.replace("{\"massage\":\"","").replace("}","");
                Log.d("llll","2");
            }else {
                massage=e.getMessage();
                Log.d("llll","4");
            }
        }
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
