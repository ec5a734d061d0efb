/*
 * Wraps the app's account, welfare, wallet and friend server calls as static methods. Each posts a
 * UTF-8 form, reads the JSON reply's code field (200 means success, sometimes narrowed by message)
 * and reports through a listener object. Every Apache request except appOauth's goes through
 * updateCookie, which adds APP_OAUTH and, while signed in, LOGGED_USER. appOauth and login obtain
 * those tokens, save them to default SharedPreferences and copy them into GlobalContent. Many
 * methods also update shared GlobalContent state such as the profile, the balance and the ticket,
 * account and friend lists. All but uploadImage block in execute and call back on the caller's
 * thread; uploadImage queues an OkHttp call.
 */
package teldemex.app.background.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import teldemex.app.background.GlobalContent;
import teldemex.app.background.account.Account;
import teldemex.app.background.advert.PicAdvertItem;
import teldemex.app.background.friend.Friend;
import teldemex.app.background.welfare.BenefitTicket;
import teldemex.app.background.welfare.RedMoney;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAction {
    /**
     * Shared by every Apache-based call here. A request's connection goes back to this client only
     * once the response body has been read to the end, which both EntityUtils.toString and
     * EntityUtils.consume do.
     */
    private static HttpClient httpClient = new DefaultHttpClient();

    /**
     * Posts cellphone, password and GlobalContent.deviceToken. On HTTP 200 it first saves any
     * LOGGED_USER cookie, then parses the body into GlobalContent.userInfo. Code 200 calls
     * onLoginSucceed and 4000 calls onLoginFail with a fixed message. Any other code, a non-200
     * status, an IOException or bad JSON calls onNetworkFail. It blocks on the network, so it must
     * be called off Android's main thread, where blocking network I/O is refused.
     */
    public static void login(Context context,String cellphone, String pwd, final UserLoginResponse loginResponse) {
        HttpPost httpPostLogin = new HttpPost("https://www.service-host.example/Api/Oauth/localLogin/");
        // Builds the Cookie header from GlobalContent; LOGGED_USER is included only while
        // userInfo.bLogin is true.
        updateCookie(httpPostLogin);
        List<NameValuePair> paramsLogin = new ArrayList<NameValuePair>();
        BasicNameValuePair cellphoneParam = new BasicNameValuePair("cellphone", cellphone);
        paramsLogin.add(cellphoneParam);
        BasicNameValuePair pwdParam = new BasicNameValuePair("password", pwd);
        paramsLogin.add(pwdParam);
        BasicNameValuePair dTokenParam = new BasicNameValuePair("device_token",GlobalContent.deviceToken);
        paramsLogin.add(dTokenParam);

        try {
            // UTF-8 is named so that non-ASCII form values are percent-encoded as UTF-8 bytes
            // rather than in the entity's default charset.
            httpPostLogin.setEntity(new UrlEncodedFormEntity(paramsLogin, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostLogin);

            // Only an HTTP 200 reaches the JSON; the server's own result code inside the body is
            // checked separately below.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                //保存登录cookie信息
                Header[] headers = httpResponse.getHeaders("Set-Cookie");
                // Example: the header value "LOGGED_USER=abc123; Path=/" splits on ";" to
                // "LOGGED_USER=abc123", then on "=" to the name and value, and index 1 trimmed
                // gives "abc123". Headers for other cookies fail the startsWith test and are
                // skipped.
                for (int i = 0; i < headers.length; ++i) {
                    if (headers[i].getValue().startsWith("LOGGED_USER")) {
                        String[] arrayString = headers[i].getValue().split(";");
                        String cookieKeyAndValue = arrayString[0];
                        String[] arrayCookie = cookieKeyAndValue.split("=");
                        String cookieValue = arrayCookie[1].trim();
                        // commit writes synchronously, so the value is stored before
                        // GlobalContent.logged is refreshed from it. updateCookie and uploadImage
                        // then send this value as LOGGED_USER.
                        sharedPreferences.edit().putString(GlobalContent.SP_KEY_USER, cookieValue).commit();
                        GlobalContent.logged = sharedPreferences.getString(GlobalContent.SP_KEY_USER, "");
                    }
                }

                // toString reads the whole body, which also frees the shared client's connection.
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("login",result);
                // getString turns a JSON number into its text, so the code parses whether the
                // server sends 200 or "200".
                int code = Integer.parseInt(objTotal.getString("code"));
                switch (code) {
                    case 200: {
                        JSONObject objData = objTotal.getJSONObject("data");

                        //解析用户个人信息保存到全局变量中
                        GlobalContent.userInfo.bLogin = true;
                        // Each getString throws JSONException when its key is absent, and that
                        // path ends in onNetworkFail.
                        GlobalContent.userInfo.uid = objData.getString("uid");
                        GlobalContent.userInfo.cellphone = objData.getString("cellphone");
                        GlobalContent.userInfo.uname = objData.getString("uname");
                        GlobalContent.userInfo.sex = objData.getString("sex");
                        // balance arrives as text and is parsed to float, e.g. "12.50" becomes
                        // 12.5f. scanBenefits and withdraw later adjust this same field locally.
                        GlobalContent.userInfo.balance = Float.parseFloat(objData.getString("balance"));
                        GlobalContent.userInfo.introduce = objData.getString("introduce");
                        GlobalContent.userInfo.avatar = objData.getString("avatar");

                        // The callback runs only after userInfo is filled, so the listener can
                        // read the profile straight from GlobalContent.
                        loginResponse.onLoginSucceed();
                        break;
                    }
                    // Server code 4000 is the rejected-credentials case; the message passed on is
                    // a fixed user-facing string.
                    case 4000:
                        loginResponse.onLoginFail("用户名不存在或密码错误");
                        break;
                    // Any other server code is reported in the same way as a transport failure.
                    default:
                        loginResponse.onNetworkFail();
                        break;
                }
            } else {
                loginResponse.onNetworkFail();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Connection and read errors, timeouts included, report onNetworkFail.
            loginResponse.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            loginResponse.onNetworkFail();
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to text a verification code to the number. Code 200 calls onSmsCodeSucceed;
     * 4000 or a non-200 HTTP status calls onSmsCodeFailed; an IOException calls onNetworkFail.
     * Other server codes and malformed JSON end with no callback.
     */
    public static void sendSmsCode(String cellphone, UserSmsCodeResponse codeResponse) {
        HttpPost httpPostSendCode = new HttpPost("https://www.service-host.example/Api/Oauth/sentSmsCode");
        updateCookie(httpPostSendCode);
        List<NameValuePair> paramsSendCode = new ArrayList<NameValuePair>();
        BasicNameValuePair cellPhoneParam = new BasicNameValuePair("cellphone", cellphone);
        paramsSendCode.add(cellPhoneParam);

        try {
            httpPostSendCode.setEntity(new UrlEncodedFormEntity(paramsSendCode, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostSendCode);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                switch (code) {
                    case 200:
                        codeResponse.onSmsCodeSucceed();
                        break;
                    case 4000:
                        codeResponse.onSmsCodeFailed();
                        break;
                }
            }else{
                codeResponse.onSmsCodeFailed();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            codeResponse.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an account from the cellphone, the password, the SMS code (sent as msg_code) and the
     * device token. Success needs both code 200 and the message "Success". A 200 with "User
     * Already Exist" is reported with a translated message; any other message or code passes the
     * server text on to onRegisterFailed.
     */
    public static void register(String cellphone,String pwd,String identifyCode,UserRegisterResponse registerResponse){
        HttpPost httpPostRegister = new HttpPost("https://www.service-host.example/Api/Oauth/localRegister/");
        updateCookie(httpPostRegister);
        List<NameValuePair> paramsRegister = new ArrayList<NameValuePair>();
        BasicNameValuePair regCellParam = new BasicNameValuePair("cellphone", cellphone);
        paramsRegister.add(regCellParam);
        BasicNameValuePair regPwdParam = new BasicNameValuePair("password",pwd);
        paramsRegister.add(regPwdParam);
        BasicNameValuePair regIdentifyCodeParam = new BasicNameValuePair("msg_code", identifyCode);
        paramsRegister.add(regIdentifyCodeParam);
        BasicNameValuePair dTokenParam = new BasicNameValuePair("device_token",GlobalContent.deviceToken);
        paramsRegister.add(dTokenParam);

        try {
            httpPostRegister.setEntity(new UrlEncodedFormEntity(paramsRegister, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostRegister);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                String msg = objTotal.getString("message");
                if (code == 200) {
                    if (msg.equals("Success")) {
                        registerResponse.onRegisterSucceed();
                    } else {
                        if (msg.equals("User Already Exist")){
                            registerResponse.onRegisterFailed("用户已存在");
                        }else {
                            registerResponse.onRegisterFailed(msg);
                        }
                    }
                } else {
                    registerResponse.onRegisterFailed(msg);
                }
            }else{
                // A non-200 HTTP status is reported as text, e.g. a 502 response gives "status
                // code:502".
                registerResponse.onRegisterFailed("status code:" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            registerResponse.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a new password for the cellphone after the SMS code is checked. The outcome rules match
     * register: 200 plus "Success" succeeds, and otherwise the server message or the HTTP status
     * text goes to onFindPwdFailed. It sends no device token and translates no message.
     */
    public static void resetPwd(String cellphone, String pwd, String identifyCode,UserFindPwdResponse findPwdResponse) {
        HttpPost httpPostFindPwd = new HttpPost("https://www.service-host.example/Api/Oauth/forgetPassword");
        updateCookie(httpPostFindPwd);
        List<NameValuePair> paramsLogin = new ArrayList<NameValuePair>();
        BasicNameValuePair cellPhoneParam = new BasicNameValuePair("cellphone", cellphone);
        paramsLogin.add(cellPhoneParam);
        BasicNameValuePair pwdParam = new BasicNameValuePair("password",pwd);
        paramsLogin.add(pwdParam);
        BasicNameValuePair codeParam = new BasicNameValuePair("msg_code", identifyCode);
        paramsLogin.add(codeParam);
        try {
            httpPostFindPwd.setEntity(new UrlEncodedFormEntity(paramsLogin, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostFindPwd);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                String msg = objTotal.getString("message");
                if (code == 200) {
                    if (msg.equals("Success")) {
                        findPwdResponse.onFindPwdSucceed();
                    } else {
                        findPwdResponse.onFindPwdFailed(msg);
                    }
                } else {
                    findPwdResponse.onFindPwdFailed(msg);
                }
            }else{
                findPwdResponse.onFindPwdFailed("status code:" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            findPwdResponse.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the app-level APP_OAUTH token into GlobalContent.oauth, using the copy in default
     * SharedPreferences when one exists and otherwise fetching it once. updateCookie copies
     * whatever GlobalContent.oauth holds into each later request, so those requests carry this
     * token only if this method has run first.
     */
    public static void appOauth(Context context) {
        //获得APP_OAUTH，已保存则直接读取
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored entry counts as cached and skips the network request.
        if (sharedPreferences.contains(GlobalContent.SP_KEY_OAUTH)) {
            GlobalContent.oauth = sharedPreferences.getString(GlobalContent.SP_KEY_OAUTH, "");
        } else {
            // This request skips updateCookie because it is the one that produces APP_OAUTH; its
            // form body is empty.
            HttpPost httpPostOauth = new HttpPost("https://www.service-host.example/Api/Oauth/appOauth/");
            List<NameValuePair> paramsOauth = new ArrayList<NameValuePair>();
            try {
                httpPostOauth.setEntity(new UrlEncodedFormEntity(paramsOauth, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPostOauth);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    //保存App授权码
                    Header[] headers = response.getHeaders("Set-Cookie");
                    for (int i = 0; i < headers.length; ++i) {
                        // The value is cut out with the same ";" and "=" splits as LOGGED_USER in
                        // login, then saved and read back into GlobalContent.oauth.
                        if (headers[i].getValue().startsWith("APP_OAUTH")) {
                            String[] arrayString = headers[i].getValue().split(";");
                            String cookieKeyAndValue = arrayString[0];
                            String[] arrayCookie = cookieKeyAndValue.split("=");
                            String cookieValue = arrayCookie[1].trim();
                            sharedPreferences.edit().putString(GlobalContent.SP_KEY_OAUTH, cookieValue).commit();
                            GlobalContent.oauth = sharedPreferences.getString(GlobalContent.SP_KEY_OAUTH, "");
                        }
                    }
                }
                // 释放连接，否则同一个httpClient的下一个请求无法取得连接
                EntityUtils.consume(response.getEntity());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the main advert list and, on code 200, replaces GlobalContent.lstAdvert with a newly
     * built list. The new list is assigned only after every item has parsed, so any JSON error
     * leaves the previous list in place. There is no callback; callers see the result only by
     * reading GlobalContent afterwards.
     */
    public static void mainAdvertisement(Context context){
        HttpPost httpPostMainAdvert = new HttpPost("https://www.service-host.example/Api/User/mainAdvertisementList");
        updateCookie(httpPostMainAdvert);
        List<NameValuePair> paramsMainAdvert = new ArrayList<NameValuePair>();

        try {
            httpPostMainAdvert.setEntity(new UrlEncodedFormEntity(paramsMainAdvert, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostMainAdvert);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if (code == 200) {
                    List<PicAdvertItem> lst = new ArrayList<PicAdvertItem>();
                    JSONArray array = objTotal.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        PicAdvertItem advertItem = new PicAdvertItem();
                        JSONObject objItem = array.getJSONObject(i);
                        String content = objItem.getString("content");
                        // content may carry a link after "#": "Sale#page\r\n" gives content "Sale"
                        // and url "page" with the CRLF stripped. Without "#" the url is null.
                        if (content.contains("#")) {
                            String[] contents = content.split("#");
                            advertItem.content = contents[0];
                            advertItem.url = contents[1].replace("\r\n", "");
                        } else {
                            advertItem.content = content;
                            advertItem.url = null;
                        }
                        // ad_type and ad_location arrive as text and are parsed to int.
                        advertItem.type = Integer.parseInt(objItem.getString("ad_type"));
                        advertItem.location = Integer.parseInt(objItem.getString("ad_location"));
                        JSONArray arrayPic = objItem.getJSONArray("ad_pic");
                        // The first picture is kept on its own as pic1Url. An empty ad_pic array
                        // throws JSONException here, which drops the whole refresh.
                        advertItem.pic1Url = arrayPic.getString(0);
                        Picasso.with(context).load(advertItem.pic1Url);
                        // Pictures from index 1 on go to allPic2Url, e.g. three URLs give pic1Url
                        // as the first and allPic2Url as the other two. With a single picture the
                        // field is null rather than empty, so readers must check for null.
                        if (arrayPic.length() > 1) {
                            advertItem.allPic2Url = new ArrayList<String>();
                            for (int j = 1; j < arrayPic.length(); j++) {
                                advertItem.allPic2Url.add(arrayPic.getString(j));
                            }
                        } else {
                            advertItem.allPic2Url = null;
                        }

                        lst.add(advertItem);
                    }
                    GlobalContent.lstAdvert = lst;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a shake draw. On code 200 with a parsable ticket, the message "Already Haved" calls
     * onAlreadyExist, and "Success" calls onShakeSucceed and then puts the ticket at the head of
     * GlobalContent.lstBenefitTicket. Other messages, other codes, a non-200 status or bad JSON
     * end silently; only an IOException reports onNetworkFail.
     */
    public static void rockWelfare(final UserShakeResponse shakeResponse){
        HttpPost httpPostShake = new HttpPost("https://www.service-host.example/Api/User/shakeBenefits");
        updateCookie(httpPostShake);
        List<NameValuePair> paramsShake = new ArrayList<NameValuePair>();

        try {
            httpPostShake.setEntity(new UrlEncodedFormEntity(paramsShake, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostShake);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("rockWelfare",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                String message = objTotal.getString("message");
                if(code == 200){
                    BenefitTicket ticket = BenefitTicket.getTicketFromJson(objTotal.getJSONObject("data"));
                    if(ticket != null){
                        if(message.equals("Already Haved")){
                            shakeResponse.onAlreadyExist(ticket);
                        }else if(message.equals("Success")){
                            shakeResponse.onShakeSucceed(ticket);
                            // The ticket is inserted after the callback returns, so a listener
                            // that reads lstBenefitTicket inside onShakeSucceed does not yet see
                            // it.
                            GlobalContent.lstBenefitTicket.add(0,ticket);
                        }
                        Log.v("ticket",ticket.toString());
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            shakeResponse.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page of five benefit tickets, taking the page number from
     * GlobalContent.pageBenefitTicket. Code 200 advances the counter, appends new on-shelf tickets
     * and calls onSucceed; code 201 calls onNoData. The counter is never reset here, so reloading
     * from page one means resetting it elsewhere.
     */
    public static void myWelfareList(final BenefitListResponse response){
        //获取摇到福利商品列表
        HttpPost httpPostBenefit = new HttpPost("https://www.service-host.example/Api/User/myBenefitsList");
        updateCookie(httpPostBenefit);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasicNameValuePair countParam = new BasicNameValuePair("count" ,"5");
        params.add(countParam);
        // The page is one past the last page loaded. With pageBenefitTicket at 0 the request asks
        // for page 1; once that succeeds the counter is 1 and the next call asks for page 2.
        int page = GlobalContent.pageBenefitTicket+1;
        BasicNameValuePair pageParam = new BasicNameValuePair("page","" + page);
        params.add(pageParam);

        try {
            httpPostBenefit.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostBenefit);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    // The counter is incremented only on code 200, so a failed or empty fetch
                    // retries the same page on the next call.
                    GlobalContent.pageBenefitTicket++;

                    JSONArray array = objTotal.getJSONArray("data");
                    for (int i = 0;i<array.length();i++){
                        BenefitTicket ticket = BenefitTicket.getTicketFromJson(array.getJSONObject(i));
                        // Tickets whose isShelves is 0 or less are skipped, and the contains check
                        // stops a ticket already in the list from being added twice. Kept tickets
                        // go at the end, after those already loaded.
                        if(ticket != null && ticket.isShelves > 0){
                            if(!GlobalContent.lstBenefitTicket.contains(ticket)){
                                GlobalContent.lstBenefitTicket.add(ticket);
                            }
                        }
                    }
                    response.onSucceed();
                }else if(code == 201){
                    response.onNoData();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paging scheme as myWelfareList, with pageCashBackTicket and lstCashBackTicket,
     * but without the isShelves filter.
     */
    public static void myCashBackList(final CashBackListResponse response){
        //获取我的返现福利列表
        HttpPost httpPostCashBack = new HttpPost("https://www.service-host.example/Api/User/myCashBackList");
        updateCookie(httpPostCashBack);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        BasicNameValuePair countParam = new BasicNameValuePair("count" ,"5");
        params.add(countParam);
        int page = GlobalContent.pageCashBackTicket+1 ;
        BasicNameValuePair pageParam = new BasicNameValuePair("page","" + page );
        params.add(pageParam);

        try {
            httpPostCashBack.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostCashBack);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    GlobalContent.pageCashBackTicket++;

                    JSONArray array = objTotal.getJSONArray("data");
                    for (int i = 0;i<array.length();i++){
                        BenefitTicket ticket = BenefitTicket.getTicketFromJson(array.getJSONObject(i));
                        if(ticket != null){
                            if(!GlobalContent.lstCashBackTicket.contains(ticket)){
                                // Each new ticket goes to index 0, so a page is stored in reverse:
                                // data [A, B] over an existing list [X] yields [B, A, X].
                                GlobalContent.lstCashBackTicket.add(0,ticket);
                            }
                        }
                    }
                    response.onSucceed();
                }else if(code == 201){
                    response.onNoData();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a cash-back claim for the ticket's benefitsId together with the order number. Code
     * 200 calls onSucceed, 4000 calls onFail and an IOException calls onNetworkFail; other
     * outcomes end silently.
     */
    public static void applyCashBack(BenefitTicket ticket,String remarks,String orderId,final NormalResponse response){
        //申请返现
        HttpPost httpPostApplyCashBack = new HttpPost("https://www.service-host.example/Api/User/applyCashBack");
        updateCookie(httpPostApplyCashBack);
        List<NameValuePair> paramsCashBack = new ArrayList<NameValuePair>();
        BasicNameValuePair idParam = new BasicNameValuePair("benefits_id","" + ticket.benefitsId);
        paramsCashBack.add(idParam);
        // Remarks are sent only when they hold something besides whitespace; a value of "  "
        // leaves the field out entirely.
        if(!remarks.trim().isEmpty()){
            BasicNameValuePair remarkParam = new BasicNameValuePair("remarks",remarks);
            paramsCashBack.add(remarkParam);
        }
        BasicNameValuePair orderIdParam = new BasicNameValuePair("item_order_id" , orderId);
        paramsCashBack.add(orderIdParam);

        try {
            httpPostApplyCashBack.setEntity(new UrlEncodedFormEntity(paramsCashBack,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostApplyCashBack);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("apply cashback",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    response.onSucceed();
                }else if(code == 4000){
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a scanned QR code and, on code 200, branches on data.qrcode_type: 1 is a benefit
     * ticket, 2 a red-money packet and 3 a friend request. Any non-200 server code calls onFail.
     * An unknown type or a null parse result ends with no callback.
     */
    public static void scanBenefits(final String qrcode, final ScanQrcodeResponse response){
        //扫描二维码
        HttpPost httpPostScanBenefits = new HttpPost("https://www.service-host.example/Api/User/scanBenefits");
        updateCookie(httpPostScanBenefits);
        List<NameValuePair> paramsScanBenefits = new ArrayList<NameValuePair>();
        BasicNameValuePair pwdParam = new BasicNameValuePair("qrcode",qrcode);
        paramsScanBenefits.add(pwdParam);

        try {
            httpPostScanBenefits.setEntity(new UrlEncodedFormEntity(paramsScanBenefits,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostScanBenefits);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("scanBenefits",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                String message = objTotal.getString("message");
                if(code == 200){
                    JSONObject objData = objTotal.optJSONObject("data");
                    // qrcode_type arrives as text and is parsed to int for the switch.
                    int qrcodeType =Integer.parseInt(objData.getString("qrcode_type"));
                    switch (qrcodeType){
                        case 1: {
                            // For type 1 the ticket is under data.product, and the message picks
                            // the branch as in rockWelfare. A new ticket goes to the head of
                            // lstBenefitTicket after onBenefitTicketSucceed returns.
                            BenefitTicket ticket = BenefitTicket.getTicketFromJson(objData.getJSONObject("product"));
                            if (ticket != null) {
                                if (message.equals("Already Haved")) {
                                    response.onBenefitTicketAlreadyHave(ticket);
                                } else {
                                    if (message.equals("Success")) {
                                        response.onBenefitTicketSucceed(ticket);
                                        GlobalContent.lstBenefitTicket.add(0,ticket);
                                    }
                                }
                            }
                            break;
                        }
                        case 2:{
                            // For type 2 the packet is parsed from data itself. State 0 adds its
                            // money to the local balance at scan time and passes the scanned code
                            // to onRedMoney; openRedMoney does not touch the balance. State 1
                            // calls onRedMoneyTaken, and other states end silently.
                            RedMoney redMoney = RedMoney.getRedMoneyFromJson(objData);
                            if(redMoney != null){
                                if(redMoney.state == 0){
                                    GlobalContent.userInfo.balance += redMoney.money;
                                    response.onRedMoney(redMoney,qrcode);
                                }else if(redMoney.state ==1){
                                    response.onRedMoneyTaken(redMoney);
                                }
                            }
                            break;
                        }
                        case 3:{
                            // Type 3 only signals the listener; no friend data is parsed here.
                            response.onAddFriend();
                            break;
                        }
                    }
                }else{
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the red-money packet named by the scanned code. Code 200 calls onSucceed and any other
     * code calls onFail; the local balance is left unchanged.
     */
    public static void openRedMoney(String qrcode,final NormalResponse response){
        //拆二维码红包
        HttpPost httpPostOpenRedMoney = new HttpPost("https://www.service-host.example/Api/User/openRedEnvelope");
        updateCookie(httpPostOpenRedMoney);
        List<NameValuePair> paramsRedMoney = new ArrayList<NameValuePair>();
        BasicNameValuePair pwdParam = new BasicNameValuePair("qrcode",qrcode);
        paramsRedMoney.add(pwdParam);

        try {
            httpPostOpenRedMoney.setEntity(new UrlEncodedFormEntity(paramsRedMoney,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostOpenRedMoney);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    response.onSucceed();
                }else{
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the session on the server, sending the device token. On code 200 it blanks the stored
     * LOGGED_USER value and sets bLogin to false, which stops updateCookie from sending
     * LOGGED_USER. GlobalContent.logged itself keeps its old value.
     */
    public static void logout(Context context,final NormalResponse response){
        //退出登录
        HttpPost httpPostLogout = new HttpPost("https://www.service-host.example/Api/Oauth/logout/");
        updateCookie(httpPostLogout);
        List<NameValuePair> paramsLogout = new ArrayList<NameValuePair>();
        BasicNameValuePair dTokenParam = new BasicNameValuePair("device_token",GlobalContent.deviceToken);
        paramsLogout.add(dTokenParam);

        try {
            httpPostLogout.setEntity(new UrlEncodedFormEntity(paramsLogout,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostLogout);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // An empty string overwrites the saved value; the key itself is not removed.
                    sharedPreferences.edit().putString(GlobalContent.SP_KEY_USER,"").commit();
                    GlobalContent.userInfo.bLogin = false;

                    response.onSucceed();
                }else{
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the withdrawal accounts into GlobalContent.lstAccount. The list is cleared only once
     * code 200 has arrived, so failed requests keep the old entries. Entries for which
     * getAccountFromJson returns null are dropped. No callback or error report follows in any
     * case.
     */
    public static void myAccount(){
        //我的提现账户
        HttpPost httpPostAccount = new HttpPost("https://www.service-host.example/Api/User/myWalletAccounts");
        updateCookie(httpPostAccount);
        List<NameValuePair> paramsAccount = new ArrayList<NameValuePair>();

        try {
            httpPostAccount.setEntity(new UrlEncodedFormEntity(paramsAccount,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostAccount);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    JSONArray array = objTotal.getJSONArray("data");
                    GlobalContent.lstAccount.clear();
                    for(int i = 0 ;i<array.length();i++){
                        Account account = Account.getAccountFromJson(array.getJSONObject(i));
                        if(account != null){
                            GlobalContent.lstAccount.add(account);
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new withdrawal account. All work is done on a new Account built from the
     * argument, so the server id and the list insertion apply to that new object, not to the
     * caller's. Code 200 with "Success" stores account_id, puts the account at the head of
     * lstAccount and calls onSucceed; "Already Exist" calls onFail; server code 4000 calls
     * onNetworkFail. IOExceptions are only printed.
     */
    public static void addAccount(Account account,final NormalResponse response){
        //添加提现账号
        final Account copyAccount = new Account(account);
        HttpPost httpPostAddACC = new HttpPost("https://www.service-host.example/Api/User/addWalletAccount");
        updateCookie(httpPostAddACC);
        List<NameValuePair> paramsAddAcc = new ArrayList<NameValuePair>();
        BasicNameValuePair numParam = new BasicNameValuePair("account_num",copyAccount.num);
        paramsAddAcc.add(numParam);
        BasicNameValuePair nameParam = new BasicNameValuePair("account_name",copyAccount.name);
        paramsAddAcc.add(nameParam);
        BasicNameValuePair typeParam = null;
        // Sent as account_type: Account.Type.Alipay is "1", Account.Type.Credit is "2" and any
        // other type is "0".
        if(copyAccount.type == Account.Type.Alipay){
            typeParam = new BasicNameValuePair("account_type","1");
        }else if(copyAccount.type == Account.Type.Credit){
            typeParam = new BasicNameValuePair("account_type","2");
        }else{
            typeParam = new BasicNameValuePair("account_type","0");
        }
        paramsAddAcc.add(typeParam);

        try {
            httpPostAddACC.setEntity(new UrlEncodedFormEntity(paramsAddAcc,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostAddACC);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("add account",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                String msg = objTotal.getString("message");
                if(code == 200){
                    if(msg.equals("Success")){

                        JSONObject objData = objTotal.getJSONObject("data");
                        // The id exists only once the server has assigned it, so the account
                        // enters the list only after the reply.
                        copyAccount.id = objData.getString("account_id");

                        GlobalContent.lstAccount.add(0,copyAccount);
                        for(Account account1 : GlobalContent.lstAccount){
                            Log.v("account show",account1.toString());
                        }

                        response.onSucceed();
                    }else if(msg.equals("Already Exist")){
                        response.onFail();
                    }
                }else if(code == 4000){
                    response.onNetworkFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the account by id; code 200 calls onSucceed and any other code calls onFail.
     */
    public static void delAccount(Account account,final NormalResponse response){
        HttpPost httpPostDelAcc = new HttpPost("https://www.service-host.example/Api/User/delWalletAccount");
        updateCookie(httpPostDelAcc);
        List<NameValuePair> paramsDelAcc = new ArrayList<NameValuePair>();
        BasicNameValuePair accIdParam = new BasicNameValuePair("account_id",account.id);
        paramsDelAcc.add(accIdParam);

        try {
            httpPostDelAcc.setEntity(new UrlEncodedFormEntity(paramsDelAcc,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostDelAcc);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    // 由调用者在UI线程中从GlobalContent.lstAccount移除，列表正在显示时不可在此线程修改
                    response.onSucceed();
                }else{
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a withdrawal of amount from the account. On code 200 the same amount is taken off
     * the local balance before onSucceed; any other code calls onFail.
     */
    public static void withdraw(String accountId,float amount,final NormalResponse response){
        //申请提现
        HttpPost httpPostWithdraw = new HttpPost("https://www.service-host.example/Api/User/applyWithdraw");
        updateCookie(httpPostWithdraw);
        List<NameValuePair> paramsWithdraw = new ArrayList<NameValuePair>();
        BasicNameValuePair accIdParam = new BasicNameValuePair("account_id",accountId);
        paramsWithdraw.add(accIdParam);
        // The float is sent through string concatenation: 12.5f becomes "12.5" and 100f becomes
        // "100.0".
        BasicNameValuePair amountParam = new BasicNameValuePair("amount",""+amount);
        paramsWithdraw.add(amountParam);

        try {
            httpPostWithdraw.setEntity(new UrlEncodedFormEntity(paramsWithdraw,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostWithdraw);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("withdraw",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                objTotal.getString("message");
                if(code == 200){
                    // The balance is lowered locally from the requested amount and is not re-read
                    // from the server.
                    GlobalContent.userInfo.balance -= amount;
                    response.onSucceed();
                }else{
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a friend request to the given user id. A 200 with "Success" calls onSucceed and a 200
     * with "Already Exist" calls onFail. Any other code or message ends silently; an IOException
     * reports onNetworkFail.
     */
    public static void addFriend(String receivedId,final NormalResponse response){
        //添加好友
        HttpPost httpPostAddFriend = new HttpPost("https://www.service-host.example/Api/User/addFriends");
        updateCookie(httpPostAddFriend);
        List<NameValuePair> paramsAddFriend = new ArrayList<NameValuePair>();
        BasicNameValuePair receivedIdParam = new BasicNameValuePair("receive_uid",receivedId);
        paramsAddFriend.add(receivedIdParam);
        try {
            httpPostAddFriend.setEntity(new UrlEncodedFormEntity(paramsAddFriend,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostAddFriend);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("addFriend",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                String message = objTotal.getString("message");
                if(code == 200){
                    if(message.equals("Success")){
                        response.onSucceed();
                    }else if(message.equals("Already Exist")){
                        response.onFail();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of friends and appends them to GlobalContent.lstFriend without clearing or
     * de-duplicating, so the caller owns paging and any reset. Returns true only for code 200.
     * Code 201, other codes, a non-200 status and every exception all return false, so false alone
     * does not tell the end of the list from a failure.
     */
    public static boolean friendList(int page,int count){
        HttpPost httpPostGetFriend = new HttpPost("https://www.service-host.example/Api/User/myFriendsList");
        updateCookie(httpPostGetFriend);
        List<NameValuePair> paramsGetfriend = new ArrayList<NameValuePair>();
        BasicNameValuePair pageParam = new BasicNameValuePair("page",""+page);
        paramsGetfriend.add(pageParam);
        BasicNameValuePair countParam = new BasicNameValuePair("count",""+count);
        paramsGetfriend.add(countParam);

        try {
            httpPostGetFriend.setEntity(new UrlEncodedFormEntity(paramsGetfriend,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostGetFriend);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    JSONArray arrayData = objTotal.getJSONArray("data");
                    for(int i = 0 ;i<arrayData.length();++i){
                        JSONObject obj = arrayData.getJSONObject(i);
                        // Each friend is built from five string fields. A missing field throws
                        // JSONException and the method returns false, but friends parsed earlier
                        // in the same page stay in the list.
                        Friend friend = new Friend();
                        friend.name = obj.getString("uname");
                        friend.phone = obj.getString("cellphone");
                        friend.avatar = obj.getString("avatar");
                        friend.sex = obj.getString("sex");
                        friend.uid = obj.getString("uid");

                        GlobalContent.lstFriend.add(friend);
                    }

                    return true;
                }else if(code == 201){
                    return false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shares a benefit with another user. Code 200 calls onSucceed, 4000 calls onFail and other
     * codes end silently.
     */
    public static void shareBenefit(String benefitId,String receivedId,final NormalResponse response){
        HttpPost httpPostShareBenefit = new HttpPost("https://www.service-host.example/Api/User/shareBenefits");
        updateCookie(httpPostShareBenefit);
        List<NameValuePair> paramsBenefit = new ArrayList<NameValuePair>();
        BasicNameValuePair benefitParam = new BasicNameValuePair("benefits_id",benefitId);
        paramsBenefit.add(benefitParam);
        BasicNameValuePair receivedIdParam = new BasicNameValuePair("receive_uid",receivedId);
        paramsBenefit.add(receivedIdParam);
        try {
            httpPostShareBenefit.setEntity(new UrlEncodedFormEntity(paramsBenefit,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostShareBenefit);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());

                Log.v("shareBenefit",result);

                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    response.onSucceed();
                }else if(code == 4000){
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the profile fields supplied: a null string or a sex of 0 leaves that field out
     * of the request. After code 200, exactly the fields that were sent are copied into
     * GlobalContent.userInfo, so the local values match what was sent.
     */
    public static void saveUserInfo(String uname,int sex,String avatar,String introduce,final NormalResponse response){
        HttpPost http_SaveInfo = new HttpPost("https://www.service-host.example/Api/User/saveUserInfo");
        updateCookie(http_SaveInfo);
        // With every argument null or zero the form body is empty, but the request is still sent.
        List<NameValuePair> paramsSaveInfo = new ArrayList<>();
        if(uname != null){
            BasicNameValuePair unameParam = new BasicNameValuePair("uname",uname);
            paramsSaveInfo.add(unameParam);
        }

        if(sex != 0 ){
            BasicNameValuePair sexParam = new BasicNameValuePair("sex",""+sex);
            paramsSaveInfo.add(sexParam);
        }

        if(avatar != null){
            BasicNameValuePair headiconParam = new BasicNameValuePair("avatar",avatar);
            paramsSaveInfo.add(headiconParam);
        }

        if(introduce != null){
            BasicNameValuePair introduceParam = new BasicNameValuePair("introduce",introduce);
            paramsSaveInfo.add(introduceParam);
        }

        try {
            http_SaveInfo.setEntity(new UrlEncodedFormEntity(paramsSaveInfo,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(http_SaveInfo);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                Log.v("saveUserInfo",objTotal.toString());
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    if(uname != null ){
                        GlobalContent.userInfo.uname = uname;
                    }
                    if(sex != 0 ){
                        // sex is stored as text, e.g. 2 becomes "2", the same form the login
                        // response gives.
                        GlobalContent.userInfo.sex = ""+sex;
                    }
                    if(avatar != null){
                        GlobalContent.userInfo.avatar = avatar;
                    }
                    if(introduce != null ){
                        GlobalContent.userInfo.introduce = introduce;
                    }

                    response.onSucceed();
                }else{
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a feedback entry made of the type as text, the contact and the content. Code 200 calls
     * onSucceed and any other code calls onFail.
     */
    public static void feedback(int type,String contact,String content,final NormalResponse response){
        HttpPost httpPostFeedback = new HttpPost("https://www.service-host.example/Api/User/sentFeedback");
        updateCookie(httpPostFeedback);
        List<NameValuePair> paramsFeedback = new ArrayList<>();
        BasicNameValuePair typeParam =  new BasicNameValuePair("feed_type",""+type);
        paramsFeedback.add(typeParam);
        BasicNameValuePair contactParam = new BasicNameValuePair("feed_contact",contact);
        paramsFeedback.add(contactParam);
        BasicNameValuePair contentParam = new BasicNameValuePair("feed_content",content);
        paramsFeedback.add(contentParam);

        try {
            httpPostFeedback.setEntity(new UrlEncodedFormEntity(paramsFeedback,"UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPostFeedback);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject objTotal = new JSONObject(result);
                int code = Integer.parseInt(objTotal.getString("code"));
                if(code == 200){
                    response.onSucceed();
                }else {
                    response.onFail();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            response.onNetworkFail();
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the image file to 320 pixels wide, JPEG-encodes it and uploads it with OkHttp as the
     * multipart field pic[]. Unlike the other methods it returns before the server answers,
     * because enqueue runs the request on OkHttp's own thread. The callbacks fire on that thread,
     * so listeners must switch to the UI thread before touching views. On code 200 the first
     * returned image URL becomes userInfo.avatar.
     */
    public static void uploadImage(String filePath,final NormalResponse normalResponse){
        try {
            File file = new File(filePath);
            FileInputStream in = new FileInputStream(file);
            // decodeStream loads the whole file into memory at full size before scaling.
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();

            int iDstWidth = 320;
            // The height keeps the aspect ratio in integer math, multiplying before dividing to
            // keep precision: a 1280x960 photo gives 960*320/1280 = 240, so the result is 320x240.
            int iDstHeight = bmp.getHeight() * iDstWidth / bmp.getWidth();
            // false turns off bilinear filtering for the resize.
            Bitmap bmpScale = Bitmap.createScaledBitmap(bmp, iDstWidth, iDstHeight, false);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 75 on the 0-100 scale.
            bmpScale.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();

            byte[] bScale = out.toByteArray();
            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"),bScale);
            RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("pic[]", "avatar.jpeg",body).build();

            // OkHttp does not go through updateCookie, so the header is built by hand. With oauth
            // "abc" and logged "xyz" it reads "APP_OAUTH=abc;LOGGED_USER=xyz;", and LOGGED_USER is
            // included whether or not bLogin is true.
            String cookieValue = "APP_OAUTH="+GlobalContent.oauth+";LOGGED_USER="+GlobalContent.logged+";";
            Request request = new Request.Builder().url("https://www.service-host.example/Api/User/uploadImage")
                    .post(requestBody).addHeader("Cookie", cookieValue).build();

            // A new OkHttpClient is made for each upload, separate from the shared Apache client.
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    normalResponse.onNetworkFail();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // string() reads and closes the body.
                    String result = response.body().string();
                    Log.v("uploadImage",result);
                    JSONObject objTotal = null;
                    try {
                        objTotal = new JSONObject(result);
                        int code = Integer.parseInt(objTotal.getString("code"));
                        if(code == 200){
                            JSONObject objData = objTotal.getJSONObject("data");
                            JSONArray arrayAvatar = objData.getJSONArray("images");
                            // Only the first URL in data.images is kept, and it replaces
                            // userInfo.avatar before onSucceed runs. JSON errors in this callback
                            // are printed and call nothing.
                            GlobalContent.userInfo.avatar = arrayAvatar.getString(0);
                            normalResponse.onSucceed();
                        }else{
                            normalResponse.onFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Closing a ByteArrayOutputStream has no effect; toByteArray has already copied the
            // bytes out.
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Rebuilds the request's Cookie header from the current GlobalContent tokens. Any existing
     * Cookie header is split into trimmed pieces and removed, APP_OAUTH is set from
     * GlobalContent.oauth, and LOGGED_USER is set from GlobalContent.logged only while
     * userInfo.bLogin is true. Each caller here passes a newly built HttpPost with no Cookie
     * header, so with oauth "abc" and logged "xyz" the result is "APP_OAUTH=abc;LOGGED_USER=xyz;"
     * when signed in and "APP_OAUTH=abc;" when signed out.
     */
    public static void updateCookie(HttpPost httpPost) {
        Header[] cookies = httpPost.getHeaders("Cookie");
        List<String> lstCookieValue = new ArrayList<String>();

        // Only the first Cookie header is read; "a=1; b=2" becomes the pieces "a=1" and "b=2".
        if (cookies.length > 0) {
            String allCookieValue = cookies[0].getValue();
            String[] array = allCookieValue.split(";");
            for (String elem : array) {
                lstCookieValue.add(elem.trim());
            }
        }

        // The old header is removed before the rebuilt one is added, so the request ends with a
        // single Cookie header.
        httpPost.removeHeaders("Cookie");

        //update APP_OAUTH=*****;
        for (String elem : lstCookieValue) {
            // The for-each removes from the list it iterates, which works only because break
            // follows at once; without it the next iteration step would throw
            // ConcurrentModificationException.
            if (elem.trim().startsWith("APP_OAUTH")) {
                lstCookieValue.remove(elem);
                lstCookieValue.add("APP_OAUTH=" + GlobalContent.oauth);
                break;
            }
        }
        lstCookieValue.add("APP_OAUTH=" + GlobalContent.oauth);

        // LOGGED_USER is left out entirely while bLogin is false, which is how logout stops it
        // being sent.
        if (GlobalContent.userInfo.bLogin) {
            //update LOGGED_USER=*****;
            for (String elem : lstCookieValue) {
                if (elem.trim().startsWith("LOGGED_USER")) {
                    lstCookieValue.remove(elem);
                    lstCookieValue.add("LOGGED_USER=" + GlobalContent.logged);
                    break;
                }
            }
            lstCookieValue.add("LOGGED_USER=" + GlobalContent.logged);
        }

        StringBuilder sb = new StringBuilder();
        for (String elem : lstCookieValue) {
            // Each pair is followed by ";", the last one included.
            sb.append(elem + ";");
        }

        httpPost.addHeader("Cookie", sb.toString());
    }

    /**
     * Shared by every listener type here. Methods call it on an IOException during the request,
     * and some also call it for particular server codes or, in uploadImage, on an OkHttp failure.
     */
    public interface NetworkFailResponse{
        void onNetworkFail();
    }

    /**
     * Generic success/failure listener used by the account, wallet, friend, profile, feedback and
     * upload calls; which outcomes count as onFail differs from method to method.
     */
    public static abstract class NormalResponse implements NetworkFailResponse{
        public abstract void onSucceed();
        public abstract void onFail();
    }

    /**
     * Listener for myWelfareList; onNoData answers server code 201.
     */
    public static abstract class BenefitListResponse implements NetworkFailResponse{
        public abstract void onSucceed();
        public abstract void onNoData();
    }

    /**
     * Listener for myCashBackList, with onNoData meaning the same as in BenefitListResponse.
     */
    public static abstract class CashBackListResponse implements NetworkFailResponse{
        public abstract void onSucceed();
        public abstract void onNoData();
    }

    /**
     * One method for each scanBenefits outcome; onRedMoney also receives the scanned code, which
     * is the argument openRedMoney takes.
     */
    public static abstract class ScanQrcodeResponse implements NetworkFailResponse{
        public abstract void onBenefitTicketAlreadyHave(BenefitTicket ticket);
        public abstract void onBenefitTicketSucceed(BenefitTicket ticket);
        public abstract void onRedMoney(RedMoney redMoney,String qrcode);
        public abstract void onRedMoneyTaken(RedMoney redMoney);
        public abstract void onAddFriend();
        public abstract void onFail();
    }

    /**
     * Listener for rockWelfare; the reply's message picks between the two methods, and both
     * receive the parsed ticket.
     */
    public static abstract class UserShakeResponse implements NetworkFailResponse{
        public abstract void onAlreadyExist(BenefitTicket ticket);
        public abstract void onShakeSucceed(BenefitTicket ticket);
    }

    /**
     * Listener for sendSmsCode.
     */
    public static abstract class UserSmsCodeResponse implements NetworkFailResponse{
        public abstract void onSmsCodeSucceed();
        public abstract void onSmsCodeFailed();
    }

    /**
     * Listener for login; onLoginFail carries a text ready for display.
     */
    public static abstract class UserLoginResponse implements NetworkFailResponse{
        public abstract void onLoginSucceed();
        public abstract void onLoginFail(String msg);
    }

    /**
     * Listener for register; onRegisterFailed gets a translated message, the server's own message
     * or the HTTP status text.
     */
    public static abstract class UserRegisterResponse implements NetworkFailResponse{
        public abstract void onRegisterSucceed();
        public abstract void onRegisterFailed(String msg);
    }

    /**
     * Listener for resetPwd; onFindPwdFailed carries the server message or the HTTP status text.
     */
    public static abstract class UserFindPwdResponse implements NetworkFailResponse{
        public abstract void onFindPwdSucceed();
        public abstract void onFindPwdFailed(String msg);
    }
}
