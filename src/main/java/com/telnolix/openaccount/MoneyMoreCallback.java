/*
 * Save callback for the app object. When the save finishes without an exception, it stores the
 * current AVInstallation id in AppConfig; on failure nothing is stored.
 */
package com.telnolix.openaccount;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.jalrovex.core.AppConfig;

final class MoneyMoreCallback extends SaveCallback {
  final MoneyMore app;
  
  MoneyMoreCallback(MoneyMore app) {
    this.app = app;
  }
  
  @Override
  public void done(AVException e) {
    if (e == null) {
      // 保存 installationId
      String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
      AppConfig.getInstance(app.getApplicationContext());
      AppConfig.saveInstallationId(installationId);
    }
  }
}
