/*
 * Fetches the signed-in user's alarm list from the server and turns it into local alarm
 * broadcasts. On each broadcast, if the stored userId is non-empty, it builds an OkHttp client
 * whose interceptor signs POST form bodies and validates the response. It wraps that client in
 * Retrofit against Constant.SERVER_URL and enqueues alarmParticipatorList(1). The async callback
 * then sends LocalAlarmReceiver one ACTION_CANCEL when the list is empty, or one ACTION_ADD per
 * entry. The "cue_storages" preferences hold the userId and token, and both onReceive and the
 * interceptor read them.
 */
package com.gartazo.cue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gartazo.cue.bean.AjaxResponseBean;
import com.gartazo.cue.constant.Constant;
import com.gartazo.cue.dto.AlarmParticipatorDto;
import com.gartazo.cue.http.service.AlarmParticipatorService;
import com.gartazo.cue.http.service.SignatureUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class AlarmManagerSynReceiver extends BroadcastReceiver {
    /**
     * Other components send this action to request a sync; HWPushReceiver broadcasts it, scoped to
     * this package, when an alarm status push arrives.
     */
    public static final String ACTION = "com.zhentou.ren.alarm.local.SYNC";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("cue_storages", Context.MODE_PRIVATE);
        // An empty default stands for a user with no stored id, and in that case the check below
        // skips the network call entirely.
        String userId = preferences.getString("userId", "");

        if (!userId.isEmpty()) {
            // The client is built anew for each broadcast, and its interceptor captures context so
            // it can re-read preferences when the request actually runs.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Request.Builder builder = originalRequest.newBuilder();

                            // Only POST requests are re-signed; other methods keep their original
                            // body.
                            if (originalRequest.method().equals("POST")) {

                                RequestBody requestBody = originalRequest.body();
                                FormBody.Builder newFormBody = new FormBody.Builder();

                                List<String> params = new ArrayList<>();

                                // A body that is not a form contributes no values, so it is
                                // replaced by a form holding only userId and sign.
                                if (requestBody instanceof FormBody) {
                                    FormBody oldFormBody = (FormBody) requestBody;
                                    for (int i = 0; i < oldFormBody.size(); i++) {
                                        // Names and values are copied still encoded, so the
                                        // rebuilt form keeps the original encoding, while params
                                        // collects the decoded values in form order for signing.
                                        newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                                        params.add(oldFormBody.value(i));
                                    }
                                }

                                SharedPreferences preferencesStorage = context.getSharedPreferences("cue_storages", Context.MODE_PRIVATE);
                                // This is re-read at request time; the "cue" default applies only
                                // if the key vanished after onReceive checked it.
                                String userId = preferencesStorage.getString("userId", "cue");

                                String token = preferencesStorage.getString("token", "");
                                // userId is appended last, so a form with one value "1" signs the
                                // list ["1", userId] with the stored token.
                                params.add(userId);
                                String sign = SignatureUtils.getSign(params, token);

                                // Both fields are added after the copied ones, and the sign itself
                                // is not part of its own input.
                                newFormBody.add("userId", userId);
                                newFormBody.add("sign", sign);

                                builder.method(originalRequest.method(), newFormBody.build());
                            }

                            Request request = builder.build();

                            Response response = chain.proceed(request);

                            // A non-2xx status becomes an IOException, which Retrofit reports to
                            // onFailure instead of onResponse.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            BufferedSource source = response.body().source();
                            // request(Long.MAX_VALUE) buffers the whole body, and reading from a
                            // clone leaves that buffer intact, so the Gson converter can still
                            // read the body after this peek.
                            source.request(Long.MAX_VALUE);
                            Buffer buffer = source.buffer();

                            String responseStringBody = buffer.clone().readString(UTF8);

                            try {
                                JsonParser parser = new JsonParser();
                                JsonObject jsonObject = parser.parse(responseStringBody).getAsJsonObject();

                                // The body must be a JSON object with a boolean "result". Non-JSON
                                // text or a missing key throws here, and goes on as an IOException
                                // to onFailure.
                                boolean result = jsonObject.get("result").getAsJsonPrimitive().getAsBoolean();
                                // When result is true, message must be a JSON array of
                                // AlarmParticipatorDto with dates in the yyyy-MM-dd HH:mm:ss form;
                                // any other shape throws inside the try.
                                if (result) {
                                    AjaxResponseBean ajaxResponseBean = new AjaxResponseBean();
                                    ajaxResponseBean.setResult(result);
                                    Type listType = new TypeToken<ArrayList<AlarmParticipatorDto>>() {
                                    }.getType();
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    ArrayList<AlarmParticipatorDto> alarmParticipatorDtos = gson.fromJson(jsonObject.get("message").getAsJsonArray(), listType);
                                    ajaxResponseBean.setMessage(gson.toJson(alarmParticipatorDtos));
                                }
                            } catch (RuntimeException e) {
                                throw new IOException("Unexpected body", e);
                            }

                            return response;
                        }
                    })

                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(Constant.SERVER_URL)
                    .client(okHttpClient)
                    .build();

            AlarmParticipatorService alarmParticipatorService = retrofit.create(AlarmParticipatorService.class);

            Call<AjaxResponseBean> call = alarmParticipatorService.alarmParticipatorList(1);

            // enqueue runs the call asynchronously, so onReceive returns before any response
            // arrives; the callbacks use the captured context.
            call.enqueue(new Callback<AjaxResponseBean>() {
                @Override
                public void onResponse(Call<AjaxResponseBean> call, retrofit2.Response<AjaxResponseBean> response) {

                    // The body has already passed the interceptor's checks and was converted to
                    // AjaxResponseBean by the GsonConverterFactory.
                    if (response.isSuccess()) {
                        AjaxResponseBean ajaxResponseBean = response.body();

                        if (ajaxResponseBean.isResult()) {

                            Type listType = new TypeToken<ArrayList<AlarmParticipatorDto>>(){}.getType();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                            // message is serialized back to JSON and re-parsed with the list type
                            // to get typed AlarmParticipatorDto entries, reading dates as
                            // yyyy-MM-dd HH:mm:ss.
                            ArrayList<AlarmParticipatorDto> alarmParticipatorDtos = gson.fromJson(gson.toJson(ajaxResponseBean.getMessage()), listType);
                            // An empty list sends exactly one ACTION_CANCEL and no adds.
                            if (alarmParticipatorDtos.size() == 0) {
                                Intent intent = new Intent();
                                intent.setAction(LocalAlarmReceiver.ACTION_CANCEL);
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            } else {
                                // Each entry becomes its own ACTION_ADD broadcast, so three
                                // entries send three intents, and setPackage keeps each one inside
                                // this app.
                                for (int i = 0; i < alarmParticipatorDtos.size(); i++) {
                                    Intent intent = new Intent();
                                    intent.setAction(LocalAlarmReceiver.ACTION_ADD);
                                    intent.setPackage(context.getPackageName());
                                    intent.putExtra("alarmId", alarmParticipatorDtos.get(i).getAlarmId());
                                    intent.putExtra("alarmParticipatorId", alarmParticipatorDtos.get(i).getParticipatorId());
                                    // Dates are formatted back to text in the same pattern Gson
                                    // used to read them, so the timestamp extras are strings.
                                    String alarmTimestampStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alarmParticipatorDtos.get(i).getStartTimestamp());
                                    intent.putExtra("alarmTimestamp", alarmTimestampStr);
                                    String nextAlarmTimestampStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alarmParticipatorDtos.get(i).getNextAlarmTimestamp());
                                    intent.putExtra("nextAlarmTimestamp", nextAlarmTimestampStr);
                                    intent.putExtra("tip", alarmParticipatorDtos.get(i).getTip());
                                    intent.putExtra("creatorUserName", alarmParticipatorDtos.get(i).getCreatorUserName());
                                    intent.putExtra("ringFile", alarmParticipatorDtos.get(i).getRingFile());

                                    context.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AjaxResponseBean> call, Throwable t) {

                }
            });
        }

    }
}
