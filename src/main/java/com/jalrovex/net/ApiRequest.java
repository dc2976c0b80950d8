/*
 * Base for the app's POST calls that answer in XML. The constructor fills a shared parameter list
 * with session values, and subclasses extend that list or build their own body in createEntity.
 * onResponse reads the reply but looks only at the first start tag: when it is Resp, it checks the
 * code and desc attributes, stores a new token after register or login, and then hands the parser
 * to onResponseParsed, which subclasses override to read later tags. Results reach the UI as
 * Handler messages. what 1048576 carries error text, and 10000 asks the user to log in again.
 */
package com.jalrovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.telnolix.openaccount.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApiRequest extends BaseHttpThread {

    /**
     * Session store that supplies the source, token, app id, and register and login URLs, and
     * receives saveToken after login.
     */
    protected AppConfig session;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public ApiRequest(Context context, Handler handler, String requestAction) {

        super(context, handler, HttpPost.METHOD_NAME, requestAction);

        session = AppConfig.getInstance(context);
        // Runs inside the constructor, so the common fields exist before any subclass sets its own
        // fields.
        addCommonParams();
    }

    /**
     * Adds appVersion, source and mtype "1" every time. accessToken and appId are added only when
     * non-empty, so a logged-out session sends neither.
     */
    private void addCommonParams() {
        String version = "" + AppUtils.getVersionName(getContext());
        String source = session.getSource();
        String authToken = session.getAccessToken();
        String appId = session.getAppId();
        params.add(new BasicNameValuePair("appVersion", version));
        params.add(new BasicNameValuePair("source", source));
        if (!TextUtils.isEmpty(authToken)) {
            params.add(new BasicNameValuePair("accessToken", authToken));
        }
        if (!TextUtils.isEmpty(appId)) {
            params.add(new BasicNameValuePair("appId", appId));
        }
        params.add(new BasicNameValuePair("mtype", "1"));
    }

    /**
     * Returns the field itself, so subclasses that append to it in createEntity add their pairs
     * again on each call.
     */
    public final ArrayList<NameValuePair> getParams() {
        return params;
    }

    @Override
    protected void onError(String errMsg, Exception ex) {
        // Only an errMsg of exactly "ConnectTimeoutException" gets the timeout text. Any other
        // message, null included, is appended to the friendly text, as in ",errMsg:null".
        Message msg = Message.obtain();

        if ((!TextUtils.isEmpty(errMsg))
                && "ConnectTimeoutException".equals(errMsg)) {
            msg.obj = getContext().getString(R.string.access_time_out);
        } else {
            msg.obj = getContext().getString(R.string.friendly_error_toast)
                    + ",errMsg:" + errMsg;
        }
        msg.what = 1048576;
        getHandler().sendMessage(msg);
    }

    @Override
    protected void onStatusError(int status) {
        Message msg = Message.obtain();
        msg.what = 1048576;
        // For example, status 500 gives the friendly text followed by ",errorcode:500".
        msg.obj = getContext().getString(R.string.friendly_error_toast)
                + ",errorcode:" + status;
        getHandler().sendMessage(msg);
    }

    @Override
    protected HttpEntity createEntity() throws UnsupportedEncodingException {
        // The default body is null, and subclasses return the real entity.
        return null;
    }

    @Override
    protected final void onResponse(InputStream stream)
            throws XmlPullParserException, IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = factory.newPullParser();
        pullParser.setInput(stream, "UTF-8");
        String tag;

        int eventType = pullParser.getEventType();
        // Skips events until the first START_TAG, and that tag ends the loop through a return or a
        // break, so every later tag is left to onResponseParsed.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType != XmlPullParser.START_TAG) {
                eventType = pullParser.next();
                continue;
            }
            tag = pullParser.getName();

            if (tag.equals("Resp")) {

                String resultCode = pullParser.getAttributeValue(null, "code");
                String errMsg = pullParser.getAttributeValue(null, "desc");
                // Example traces: code "9003" with desc "x" makes checkResultCode send what 10000
                // with "x" and return -1, so this branch also sends what 1048576 with "x" and arg1
                // 9003. Code "abc" is not numeric, so it is rejected with arg1 0. Code "-1008"
                // returns 0 and falls through to onResponseParsed.
                if (!TextUtils.isEmpty(resultCode)
                        && !"1".equals(resultCode)
                        && -1 == checkResultCode(resultCode, errMsg)) {
                    Message msg = Message.obtain();
                    msg.what = 1048576;
                    msg.obj = errMsg;
                    // arg1 holds the code as an int only when it is digits with an optional
                    // leading minus, otherwise 0.
                    msg.arg1 = Pattern.matches("[-][0-9]*", resultCode)
                            || Pattern.matches("[0-9]*", resultCode) ? Integer
                            .parseInt(resultCode) : 0;
                    getHandler().sendMessage(msg);
                    return;
                }
                // When the request URL matches the session's register or login URL, the token and
                // app id on Resp are stored, and later requests then pick them up in their common
                // params.
                if (!TextUtils.isEmpty(getRequestAction())
                        && getRequestAction().equals(session.getRegisterUrl())
                        || getRequestAction().equals(session.getLoginUrl())) {

                    String accessToken = pullParser.getAttributeValue(null,
                            "accessToken");
                    String appId = pullParser.getAttributeValue(null,
                            "appId");
                    session.saveToken(accessToken, appId);
                }

                // Both branches hand the parser, still on the Resp start tag, to the subclass.
                // Subclasses scan onward from there. Only code "1" is checked here, as the
                // check above has already run for every other non-empty code.
                if ("1".equals(resultCode) && checkResultCode(resultCode, errMsg) == 0) {
                    onResponseParsed(pullParser, resultCode, errMsg);
                    break;
                }
                onResponseParsed(pullParser, resultCode, errMsg);
                break;

            }
            // When the first start tag is not Resp, the subclass still runs with a null code and
            // desc, and subclasses that require "1" then take their error branch.
            this.onResponseParsed(pullParser, null, null);

            break;

        }
    }

    /**
     * 解析Resp节点之后的响应内容，由子类实现。
     */
    protected void onResponseParsed(XmlPullParser parser, String resultCode,
                                    String errMsg) throws XmlPullParserException, IOException {
    }

    /**
     * 需重新登录时通知handler；返回0表示按正常结果继续解析，否则返回-1。
     */
    private int checkResultCode(String resultCode, String errMsg) {
        // Digits with an optional leading minus count as numeric. The fixed not-logged-in desc
        // sends what 10000 whatever the code, so it can arrive alongside other messages, even for
        // code "1".
        boolean isNumber = (Pattern.matches("[-][0-9]*", resultCode) || Pattern
                .matches("[0-9]*", resultCode));
        if ((!TextUtils.isEmpty(errMsg)) && errMsg.equals("用户未登录")) {
            Message msg = Message.obtain();
            msg.what = 10000;
            msg.obj = getContext().getString(R.string.login_again);
            getHandler().sendMessage(msg);
        }
        if (isNumber) {
            int code = Integer.valueOf(resultCode);
            // Codes 9001 to 9007 and 9009 send what 10000 with desc, or the friendly text when
            // desc is empty, and then reject. Other numbers, such as 9008 or -1008, are accepted
            // with 0.
            switch (code) {
                case 9001:
                case 9002:
                case 9003:
                case 9004:
                case 9005:
                case 9006:
                case 9007:
                case 9009:
                    Message msg = Message.obtain();
                    msg.what = 10000;
                    if (!TextUtils.isEmpty(errMsg)) {
                        msg.obj = errMsg;
                    } else {
                        msg.obj = getContext().getString(
                                R.string.friendly_error_toast);
                    }
                    getHandler().sendMessage(msg);
                    return -1;
                default:
                    return 0;
            }
        }
        // A non-numeric code is always rejected.
        return -1;
    }

    private String getRequestAction() {
        // Reads the url field of BaseHttpThread.
        return this.url;
    }

}
