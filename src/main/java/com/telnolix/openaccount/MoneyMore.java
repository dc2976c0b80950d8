package com.telnolix.openaccount;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.PushService;
import com.avos.avoscloud.ah;
import com.avos.avoscloud.b_2;
import com.avos.avoscloud.u_2;
import com.f.a.b.c_2;
import com.f.a.b.d_2;
import com.f.a.b.e_2;
import com.jalrovex.core.BannerImageLoader;

import java.io.File;

public class MoneyMore extends Application{
	
    /**
     * Runs once per process, before any activity's onCreate. Both setups are done by the time the
     * first screen loads.
     */
    @TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();
		
		initCloudServices();
		initImageLoader(this);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	private void initCloudServices() {
        ah.a(this, "YOUR_APP_ID", "YOUR_APP_KEY");
        b_2.a( this );
        u_2.a().a(new MoneyMoreCallback(this));
        PushService.a( this, MainActivity.class );

    }
	private static void initImageLoader(Context context) {
		File cacheDir = com.f.a.c.f.a(context, "MoneyMore/Cache");

		e_2.a_2 config = new e_2.a_2(context).a()
                .b().c().a(new com.f.a.a.b.a.c()).d().e().a(com.f.a.b.a.g.LIFO)

				.a(new com.f.a.a.a.a.b(cacheDir))
				.a(c_2.t()).a(new BannerImageLoader(context));
		d_2.a().a(config.f());
	}
}
