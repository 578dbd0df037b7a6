package com.soltara.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SoltaRa {
    private final Context context;
    private final static Map<String, String> emailHashes = new HashMap<>();
    private final static List<Map<String, String>> appUsage = new ArrayList<>();
    private final static Map<String, String> deviceInfo = new HashMap<>();
    private final static List<Map<String, String>> locations = new ArrayList<>();
    private final static Map<String, Map<Context, SoltaRa>> instances = new HashMap<>();

    private static String secretKey = new String("YOUR_AWS_SECRET_KEY");
    private static String accessKeyId = new String("YOUR_AWS_ACCESS_KEY_ID");
    /** Where send() posts the records: a setting, so that a run can point it at this machine. */
    public static String uploadEndPoint = "https://kinesis.us-east-1.amazonaws.com/";
    private final String authToken;
    private String ipAddress;
    private long lastTrackTime = 0;
    private long lastEmailTrackTime = 0;
    private long lastAppUsageTime = 0;
    private boolean domestic;
    private Callback callback;

    private SoltaRa(Context context, String authToken){
        this.context = context;
        this.authToken = authToken;
        // Default values for any Location object.
        deviceInfo.put("soltara_lib", "android_sdk v2");
        deviceInfo.put("device_os", "Android");
        deviceInfo.put("os_version", (Build.VERSION.RELEASE == null) ? "UNKNOWN" : Build.VERSION.RELEASE);
        deviceInfo.put("manufacturer", (Build.MANUFACTURER == null) ? "UNKNOWN" : Build.MANUFACTURER);
        deviceInfo.put("brand", (Build.BRAND == null) ? "UNKNOWN" : Build.BRAND);
        deviceInfo.put("device_model", (Build.MODEL == null) ? "UNKNOWN" : Build.MODEL);
        deviceInfo.put("country_code", Locale.getDefault().getCountry());
        deviceInfo.put("idfa_type", "afid");
        try {
            PackageInfo pinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            deviceInfo.put("app_version", pinfo.versionName);
            deviceInfo.put("app_release", Integer.toString(pinfo.versionCode));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID uuid = new UUID(androidId.hashCode(), ((long)androidId.hashCode() << 32) );
        deviceInfo.put("distinct_id", uuid.toString());
        deviceInfo.put("auth_token", this.authToken);
        this.domestic = this.isDomestic();
    }

    public static SoltaRa getInstance(Context context, String authToken){
        if (authToken == null || context == null) {
            return null;
        }
        SoltaRa instance;
        synchronized (instances) {
            context = context.getApplicationContext();
            Map<Context, SoltaRa> map = instances.get(authToken);
            if (map == null) {
                map = new HashMap<>();
                instances.put(authToken, map);
            }
            instance = map.get(context);
            if (instance == null) {
                instance = new SoltaRa(context, authToken);
                map.put(context, instance);
            }
        }
        return instance;
    }

    public boolean isDomestic() {
        final String[] countries = {"BE", "BG", "CZ", "DK", "DE",
                                "EE", "IE", "GR", "ES", "FR",
                                "HR", "IT", "CY", "LV", "LT",
                                "LU", "HU", "MT", "NL", "AT",
                                "PL", "PT", "RO", "SI", "SK",
                                "FI", "SE" };
        return !Arrays.asList(countries).contains(Locale.getDefault().getCountry());
    }

    public void setLocation(Location location) {
        locations.clear();
        Map<String, String> params = new HashMap<>();
        params.putAll(deviceInfo);
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("horizontal_accuracy", String.valueOf(location.getAccuracy()));
        params.put("timestamp", String.valueOf(location.getTime() / 1000));
        if (ipAddress != null) {
            params.put("ip_address", ipAddress);
        }
        locations.add(params);
    }

    public void setIp(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    private static String hexDigest(String text, String algorithm) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.update(text.getBytes());
        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        for (int i=0; i < messageDigest.length; i++) {
            String h = Integer.toHexString(0xFF & messageDigest[i]);
            while (h.length() < 2) {
                h = "0" + h;
            }
            hexString.append(h);
        }
        return hexString.toString();
    }

    public void setEmail(String email) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if ( (email != null) && emailPattern.matcher(email).matches() ) {
            emailHashes.put("sha1_email", hexDigest(email.toLowerCase(), "SHA1") );
            emailHashes.put("md5_email", hexDigest(email.toLowerCase(), "MD5") );
            emailHashes.put("sha1_email_upper", hexDigest(email.toUpperCase(), "SHA1") );
            emailHashes.put("md5_email_upper", hexDigest(email.toUpperCase(), "MD5") );
        }
    }

    public void setLocationBatch(List<Location> batchLocations) {
        List<Map<String,String>> tableRows = new ArrayList<>();
        for (Location batchLocation : batchLocations) {
            Map<String, String> params = new HashMap<>();
            params.putAll(deviceInfo);
            params.put("latitude", String.valueOf(batchLocation.getLatitude()));
            params.put("longitude", String.valueOf(batchLocation.getLongitude()));
            params.put("horizontal_accuracy", String.valueOf(batchLocation.getAccuracy()));
            params.put("timestamp", String.valueOf(batchLocation.getTime() / 1000));
            if (ipAddress != null) {
                params.put("ip_address", ipAddress);
            }
            tableRows.add(params);
        }
        Comparator<Map<String,String>> compare = new Comparator<Map<String,String>>() {
            @Override
            public int compare(Map<String,String> t1, Map<String,String> t2) {
                return Integer.parseInt(t1.get("timestamp")) >= Integer.parseInt(t2.get("timestamp")) ? 1 : -1;
            }
        };
        Collections.sort(tableRows, compare);
        for (Map<String,String> tableRow : tableRows) {
            if (locations.size() == 0 || Integer.parseInt(tableRow.get("timestamp")) - Integer.parseInt(locations.get(locations.size() - 1).get("timestamp")) > 60) {
                locations.add(tableRow);
            }
        }
    }

    public void setAppUsage(ArrayList<Map<String, String>> usage) {
        for (Map<String,String> tableRow : usage) {
            appUsage.add(tableRow);
        }
    }

    public void isBackground(Boolean background) {
        deviceInfo.put("foreground", String.valueOf(!background));
    }

    protected byte[] sign(byte[] data, byte[] key, String algorithm) throws Exception {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm.toString()));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new Exception("Unable to calculate a request signature: " + e.getMessage(), e);
        }
    }

    private byte[] signString(String data, byte[] key, String algorithm) throws Exception {
        try {
            return sign(data.getBytes(Charset.forName("UTF-8")), key, algorithm);
        } catch (Exception e) {
            throw new Exception("Unable to calculate a request signature: " + e.getMessage(), e);
        }
    }

    private byte[] deriveSigningKey(String key, String date, String region, String service) throws Exception {
        // Create kDate, kRegion, kService, and kSigning
        byte[] kSecret = ("AWS4" + key).getBytes(Charset.forName("UTF-8"));
        try {
            byte[] kDate    = signString(date, kSecret, "HmacSHA256");
            byte[] kRegion  = signString(region, kDate, "HmacSHA256");
            byte[] kService = signString(service, kRegion, "HmacSHA256");
            return signString("aws4_request", kService, "HmacSHA256");
        } catch (Exception e) {
            throw new Exception("Unable to calculate a request signature: " + e.getMessage(), e);
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i]);
            if (hex.length() == 1) {
                sb.append("0");
            } else if (hex.length() == 8) {
                hex = hex.substring(6);
            }
            sb.append(hex);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    private static byte[] sha256(String payload) throws Exception {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(payload.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            throw new Exception("Unable to compute hash while signing request: " + e.getMessage(), e);
        }
    }

    public interface Callback {
        void onSuccess(String status);
        void onError(String error);
    }

    public void track(final Callback callback) {
        this.callback = callback;
        if (locations.toArray().length < 500) {
            long systemTime = System.currentTimeMillis();
            if (((System.currentTimeMillis() / 1000) - this.lastTrackTime) >= 60) {
                this.lastTrackTime = (systemTime / 1000);
                if (this.domestic) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceInfo.get("idfa") != null) {
                                send(SoltaRa.this);
                            } else {
                                try {
                                    // Get the idfa if it is supported.
                                    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                                    if (apiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS) {
                                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                                        String advertId = adInfo.getId();
                                        if (advertId != null) {
                                            deviceInfo.put("idfa", advertId);
                                            send(SoltaRa.this);
                                        }
                                    }
                                }  catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesRepairableException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
                else {
                    this.callback.onError("Invalid coordinates");
                }
            } else {
                this.callback.onError("Rate Limited");
            }
        } else {
            this.callback.onError("Oversized Location Array: LIMIT 500");
        }
    }

    public void track() {
        this.track(new Callback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void trackEmail(final Callback callback) {
        this.callback = callback;
        if (!emailHashes.isEmpty() && this.ipAddress != null) {
            long systemTime = System.currentTimeMillis();
            if (((System.currentTimeMillis() / 1000) - this.lastEmailTrackTime) >= 60) {
                this.lastEmailTrackTime = (systemTime / 1000);
                if (this.domestic) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceInfo.get("idfa") != null) {
                                send(SoltaRa.this);
                            }
                            else {
                                try {
                                    // Get the idfa if it is supported.
                                    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                                    if (apiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS) {
                                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                                        String advertId = adInfo.getId();
                                        if (advertId != null) {
                                            deviceInfo.put("idfa", advertId);
                                            send(SoltaRa.this);
                                        }
                                    }
                                }  catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesRepairableException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    this.callback.onError("Invalid Country");
                }
            } else {
               this.callback.onError("Email Rate Limited");
            }
        } else {
            this.callback.onError("Invalid Email Format");
        }
    }

    public void trackEmail() {
        this.trackEmail(new Callback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void trackAppUsage(final Callback callback) {
        this.callback = callback;
        if (appUsage.toArray().length < 500) {
            long systemTime = System.currentTimeMillis();
            if (((System.currentTimeMillis() / 1000) - this.lastAppUsageTime) >= 60) {
                this.lastAppUsageTime = (systemTime / 1000);
                if (this.domestic) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceInfo.get("idfa") != null) {
                                send(SoltaRa.this);
                            }
                            else {
                                try {
                                    // Get the idfa if it is supported.
                                    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                                    if (apiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS) {
                                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                                        String advertId = adInfo.getId();
                                        if (advertId != null) {
                                            deviceInfo.put("idfa", advertId);
                                            send(SoltaRa.this);
                                        }
                                    }
                                }  catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesRepairableException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    this.callback.onError("Invalid Country");
                }
            } else {
                this.callback.onError("Email Rate Limited");
            }
        } else {
            this.callback.onError("Oversized App Usage Array: LIMIT 500");
        }
    }

    public void trackAppUsage() {
        this.trackAppUsage(new Callback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private static void send(SoltaRa soltaRa) {
        InputStream content = null;
        try {
            // Finish setup of call getting all the variables ready.
            String HTTPMethod = new String("POST");
            String serviceName = new String("kinesis");
            String regionName = new String("us-east-1");
            String hostName = new String(serviceName + "." + regionName + ".amazonaws.com");
            String endPoint = uploadEndPoint;
            String contentType = new String("application/x-amz-json-1.1");
            String targetString = new String("Kinesis_20131202.PutRecords");
            String dateInput = soltaRa.authToken;

            // The record signature is the MD5 of the auth token plus the matching track time.
            if (!emailHashes.isEmpty()) {
                dateInput = dateInput + String.valueOf(soltaRa.lastEmailTrackTime / 1000);
            } else if (appUsage.toArray().length > 0) {
                dateInput = dateInput + String.valueOf(soltaRa.lastAppUsageTime / 1000);
            } else {
                dateInput = dateInput + String.valueOf(soltaRa.lastTrackTime / 1000);
            }
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            md5.update(dateInput.getBytes());
            byte messageDigest[] = md5.digest();

            // Create Hex String
            StringBuffer partitionKey = new StringBuffer();
            for (int i=0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                partitionKey.append(h);
            }

            String payload;
            if (!emailHashes.isEmpty()) {
                List<String> PutRecords = new ArrayList<>();
                Map<String, String> temp = new HashMap<>();
                temp.putAll(deviceInfo);
                temp.putAll(emailHashes);
                if (soltaRa.ipAddress != null) {
                    temp.put("ip_address", soltaRa.ipAddress);
                }

                String data = Base64.encodeToString(new JSONObject(temp).toString().getBytes(), Base64.NO_WRAP);
                temp = new HashMap<>();
                temp.put("data", data);
                temp.put("time", String.valueOf(soltaRa.lastEmailTrackTime / 1000));
                temp.put("signature", partitionKey.toString());
                payload = new JSONObject(temp).toString();
                PutRecords.add("{\"Data\":\"" + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP) + "\", \"PartitionKey\":\"" + toHex(sha256(data)) + "\"}");
                payload = new String("{\"Records\":[ " + TextUtils.join(",", PutRecords) + " ], \"StreamName\":\"sdk-inbound-emails\"}");
            }
            else if (appUsage.toArray().length > 0) {
                List<String> PutRecords = new ArrayList<>();
                for (Map<String, String> stringStringMap : appUsage) {
                    Map<String, String> temp = stringStringMap;
                    temp.putAll(deviceInfo);
                    String data = Base64.encodeToString(new JSONObject(temp).toString().getBytes(), Base64.NO_WRAP);
                    temp = new HashMap<>();
                    temp.put("data", data);
                    temp.put("time", String.valueOf(soltaRa.lastAppUsageTime / 1000));
                    temp.put("signature", partitionKey.toString());
                    payload = new JSONObject(temp).toString();
                    PutRecords.add("{\"Data\":\"" + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP) + "\", \"PartitionKey\":\"" + toHex(sha256(data)) + "\"}");
                }
                payload = new String("{\"Records\":[ " + TextUtils.join(",", PutRecords) + " ], \"StreamName\":\"sdk-inbound-usage\"}");
            }
            else if (locations.size() > 0) {
                List<String> PutRecords = new ArrayList<>();
                for (Map<String, String> stringStringMap : locations) {
                    Map<String, String> temp = stringStringMap;
                    String data = Base64.encodeToString(new JSONObject(temp).toString().getBytes(), Base64.NO_WRAP);
                    temp = new HashMap<>();
                    temp.put("data", data);
                    temp.put("time", String.valueOf(soltaRa.lastTrackTime / 1000));
                    temp.put("signature", partitionKey.toString());
                    payload = new JSONObject(temp).toString();
                    PutRecords.add("{\"Data\":\"" + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP) + "\", \"PartitionKey\":\"" + toHex(sha256(data)) + "\"}");
                }
                payload = new String("{\"Records\":[ " + TextUtils.join(",", PutRecords) + " ], \"StreamName\":\"sdk-inbound\"}");
            }
            else {
                payload = new String("{\"Records\":[ \"\" ], \"StreamName\":\"sdk-inbound\"}");
            }

            // Setup date stamps.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            SimpleDateFormat stp = new SimpleDateFormat("yyyyMMdd", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = new Date(System.currentTimeMillis());
            String xAmzDate = new String(sdf.format(date));
            String stamp = new String(stp.format(date));
            byte[] key = null;
            try {
                key = soltaRa.deriveSigningKey(secretKey, stamp, regionName, serviceName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Task 1
            String canonicalURI = new String("/");
            String canonicalQueryString = new String("");
            String canonicalHeaders = new String("host:" + hostName + "\n" + "x-amz-date:" + xAmzDate + "\n" + "x-amz-target:" + targetString + "\n");
            String signedHeaders = new String("host;x-amz-date;x-amz-target");
            String requestBody = new String(payload);
            String hashedRequestBody = toHex(sha256(requestBody));
            String canonicalRequest = new String(HTTPMethod + "\n" + canonicalURI + "\n" + canonicalQueryString + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + hashedRequestBody);

            String algorithm = new String("AWS4-HMAC-SHA256");
            String credentialScope = new String(stamp + "/" + regionName + "/" + serviceName + "/aws4_request");
            String stringToSign = new String(algorithm + "\n" + xAmzDate + "\n" + credentialScope + "\n" + toHex(sha256(canonicalRequest)));

            // Task 2
            byte[] toVerify = soltaRa.signString(stringToSign, key, "HmacSHA256");
            String signature = toHex(toVerify);
            String authorizationHeader = new String(algorithm + " Credential=" + accessKeyId + "/" + credentialScope
                    + " SignedHeaders=" + signedHeaders + ", Signature=" + signature);

            // Send the signed api call.
            URL url = new URL(endPoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestProperty("Host", hostName);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("X-Amz-Date", xAmzDate);
            connection.setRequestProperty("X-Amz-Target", targetString);
            connection.setRequestProperty("Authorization", authorizationHeader);
            connection.setRequestMethod(HTTPMethod);

            // Send the post content.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(payload.toString());
            writer.flush();
            writer.close();
            os.close();

            // Starts the connection to send the post.
            content = connection.getInputStream();
            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                locations.clear();
                emailHashes.clear();
                appUsage.clear();
                soltaRa.callback.onSuccess("Status Code Response: " + response);
            } else {
                soltaRa.callback.onError("Status Code Response: " + response);
            }

        } catch (Exception e) {
            soltaRa.callback.onError(e.getMessage());
        } finally {
            if (content != null) {
                try {
                    // Make sure to close InputStream to prevent a resource leak
                    content.close();
                } catch (IOException e) {
                    soltaRa.callback.onError(e.getMessage());
                }
            }
        }
    }
}
