package com.mellario.pay;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.TelephonyManager2;

/**
 * Sends one error report whose query carries device details, the error and the package name.
 */
class ErrorReportTask implements Runnable {
  private final Context context;
  private final String baseUrl;
  private final int errorCode;
  private final String errorMessage;
  private final String packageName;

  ErrorReportTask(Context context, String baseUrl, int errorCode, String errorMessage, String packageName) {
    this.context = context;
    this.baseUrl = baseUrl;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.packageName = packageName;
  }

  @Override
  public void run() {
    // brand and model are cut to at most 20 characters
    String brand = Build.BRAND.length() > 20 ? Build.BRAND.substring(0, 20) : Build.BRAND;
    String model = Build.MODEL.length() > 20 ? Build.MODEL.substring(0, 20) : Build.MODEL;
    String sdkVersion = Build.VERSION.SDK;
    TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String imsi = telephonyManager.getSubscriberId();
    // This value replaces the one read just above.
    imsi = TelephonyManager2.getSubscriberId();
    String imei = telephonyManager.getDeviceId();
    // Every field starts with '&', so baseUrl must already hold a query string.
    String url = this.baseUrl + "&uplaodSrc=sdk&errCode=" + this.errorCode 
        + "&errMsg=" + this.errorMessage + "&imsi=" + imsi + "&imei="
        + imei + "&haman=" + brand + "&hstype=" + model + "&sdk=" 
        + sdkVersion + "&packageName=" + this.packageName + "&pluginVersion=" 
        + SdkInfo.getPluginVersion() + "&paySdkVersion=" + "8003";
    ReportSender reportSender = new ReportSender(this.context);
    reportSender.send(url);
  }
}
