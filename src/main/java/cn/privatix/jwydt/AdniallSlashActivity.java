/*
 * Shows a splash ad before the main screen. onCreate jumps straight to MainActivity when the
 * "appid" extra is missing or empty. Otherwise it builds an ad request URL from device details and
 * fetches it on a worker thread. The reply reaches the handler as message 1, which loads the first
 * ad's markup into the WebView, sends its impression report and starts a five-second timer that
 * posts message 2. Message 2, a failed parse, the skip text, the back key and a resume with
 * canJumpImmediately set all go through jumpWhenCanClick, which starts MainActivity and finishes
 * this activity.
 */
package cn.privatix.jwydt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.shoudu.utils.DeviceUtils;
import com.shoudu.utils.HttpUtils;
import com.shoudu.utils.SharedPreferencesUtils;
import com.shoudu.utils.StringUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏广告页
 * 
 * 执行流程： 获取广告条位号,如果为空,则表示尚未申请到广告位号,无法显示广告,直接进入主界面;
 * 否则拼接设备信息发送GET请求获取广告, 如果能够获取则在WebView中显示广告,
 * 并生成一个线程,计时5秒后进入主界面,如果无法获取则直接进入主界面.
 */

@SuppressLint("HandlerLeak")
public class AdniallSlashActivity extends Activity
{

	private WebView webview;
	// 广告点击上报连接
	private String thclkurl;
	private TextView textView1;
	private Context context;
	/**
	 * Full ad request URL, built in onCreate and read by the request thread.
	 */
	String url;
	// 是否可以跳转到主界面
	public boolean canJumpImmediately = false;
	String ip;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Message 1 carries
	 * the ad reply as a JSON string; any other what value, such as the timer's 2, jumps to the
	 * main screen.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 已跳转(跳过、返回)后不再处理广告回复和计时
			if (isFinishing())
			{
				// Without this return, the five-second timer would start MainActivity a second
				// time after the user has already skipped.
				return;
			}
			if (msg.what == 1)
			{
				String json = (String) msg.obj;
				try
				{
					// Expects an object with an "ads" array. Each ad needs "adm", "thclkurl" and
					// "imgtracking"; a missing key throws into the catch below, which jumps. An
					// empty array loads nothing but still shows the skip text and starts the
					// timer.
					JSONArray ja = new JSONObject(json)
							.getJSONArray("ads");

					// 只显示第一条广告
					for (int i = 0; i < ja.length(); i++)
					{
						JSONObject joi = ja.getJSONObject(i);
						String adm = joi.getString("adm").replaceAll(
								"\\\"", "\"");
						// The markup is loaded as an HTML string, so any link followed inside it
						// goes through the shouldOverrideUrlLoading set in onCreate.
						webview.loadData(adm, "text/html;charset=UTF-8", null);
						System.out.println(adm);

						JSONArray thclkurlArray = joi
								.getJSONArray("thclkurl");
						thclkurl = thclkurlArray.getString(0);

						
						// Declared final so the reporting thread can read it; only its first entry
						// is requested, and the response is just printed.
						final JSONArray imtrackArray = joi
								.getJSONArray("imgtracking");
					
						new Thread()
						{

							@Override
							public void run()
							{
								try
								{
									
									String imgtracking = imtrackArray
											.getString(0);

									String response = HttpUtils
											.get(imgtracking);
									System.out.println(response);

									System.out.println("----------goto url show "
											+ response);
								} 
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						}.start();

						break;
					}
					// The skip text becomes visible only after a reply has parsed.
					textView1.setVisibility(View.VISIBLE);

					// 生成一个线程,5秒后进入主界面
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								// 延迟5秒
								Thread.sleep(5000);
							}
							catch (Exception e)
							{
							}

							// Message 2 falls to the else branch of handleMessage, which jumps
							// unless the activity is already finishing.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.sendToTarget();
						}
					}).start();
				} 
				catch (Exception e)
				{			
					e.printStackTrace();
					// A reply that cannot be parsed goes to the main screen at once instead of
					// waiting for the timer.
					jumpWhenCanClick();
				}
			} 
			else
			{
				jumpWhenCanClick();
			}
		};
	};

	/**
	 * 跳转到主界面
	 */
	private void jumpWhenCanClick()
	{
		
		// finish() removes the splash, so pressing back in MainActivity does not return to it.
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		

		super.onCreate(savedInstanceState);
		setContentView(R.layout.adniall);
		Intent intent = getIntent();
		context = getBaseContext();
		// The ad slot id comes from the launching intent and is put into the request URL as-is.
		final String appid = intent.getStringExtra("appid");

		// 获取广告条位号如果为空,则表示尚未申请到广告位号,直接进入主界面
		if (appid == null || appid.equals(""))
		{							
			canJumpImmediately = true;
			jumpWhenCanClick();
			return;
		}
		System.out.println("------------uuuuu_______");
		webview = (WebView) findViewById(R.id.webView1);
		  // 设置缩放工具
        WebSettings localWebSettings = webview.getSettings();
        localWebSettings.setSupportZoom(true);
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localWebSettings.setAppCacheEnabled(false);
        localWebSettings.setUseWideViewPort(true);                 //设置此属性，可任意比例缩放。
        //初始缩放比例
        localWebSettings.setLoadWithOverviewMode(true);
        // 设置布局与缓存
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        localWebSettings.setUseWideViewPort(true);
		
		
		textView1 = (TextView) findViewById(R.id.jump_textview);
		// 手动跳转绑定动作
		textView1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				canJumpImmediately = true;
				jumpWhenCanClick();
			}
		});
		
		
        // Replaces the LOAD_NO_CACHE mode set above, so cached content is used when present and
        // the network otherwise.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置下载	
    	webview.setDownloadListener(new MyWebViewDownLoadListener());
    	
        //设置监听
        webview.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
	
		//WebViewClient
        webview.setWebViewClient(new WebViewClient(){
            // Every navigation from the ad page is first reported to thclkurl on a worker thread,
            // using the value stored when the reply was parsed. It is then opened in another app
            // through ACTION_VIEW. Returning true keeps the WebView itself on the ad.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//发送请求，点击cilck_url
            	new Thread () {
                    @Override
                    public void run() {
                              try
                              {
                            String response = HttpUtils
                            .get(thclkurl);

                    System.out.println("----------goto url click " + response);
                              }
                              catch (Exception e)
                              {
                            	  e.printStackTrace();
                              }

                    }
          } .start();
            	
           Uri uri = Uri.parse(url);
           Intent intent = new Intent(Intent.ACTION_VIEW, uri);
           startActivity(intent);
               return true;
            }
        });
		// 获取运营商
		String operator = DeviceUtils.getNetworkOperatorName(this);
		
		// Carrier code sent in the URL. The operator name is matched against three keywords in
		// order, giving 1, 2 or 3; anything else keeps 4.
		String operatorCode="4";
		
		//operatorCode 4 其他
		if (operator.contains("移动")) operatorCode="1";
		else if (operator.contains("联通")) operatorCode="2";			
		else if (operator.contains("电信")) operatorCode="3";
	
		DeviceUtils.NetworkType type=DeviceUtils.getNetworkType(this);
	    boolean flag =  DeviceUtils.isTabletDevice(this);
	   
	    // Device type sent in the URL: 2 when isTabletDevice reports a tablet, otherwise 1.
	    String devicetype="1";
	    if(flag)devicetype="2";
		
		// 生成URL
	     ip=DeviceUtils.getIp(context);
		try{			 
			 // Cuts the address at the first '%', e.g. "fe80::1%wlan0" becomes "fe80::1". With no
			 // '%', indexOf returns -1, substring throws and the address is left unchanged.
			 ip=ip.substring(0, ip.indexOf("%"));
		    }
		    catch (Exception e){} 
		ip="";
		String myip=SharedPreferencesUtils.get("share_ip",this.getApplicationContext());
		// The ad request is built and sent only when a "share_ip" value is stored. Its whitespace
		// is removed and it becomes the ip parameter.
		if(myip!=null){
			myip=StringUtils.replaceBlank(myip);
			this.ip=myip;
			String appname=getString(R.string.app_name);
			// The one-argument URLEncoder.encode uses the platform default encoding.
			appname =  URLEncoder.encode(appname); 
			int display_widht=DeviceUtils.getDisplay_widht(this);
			int display_height=DeviceUtils.getDisplay_height(this);
			
			String pkgName=DeviceUtils.getPackageName(this);
			pkgName=URLEncoder.encode(pkgName);
			String uuid=DeviceUtils.getImei(this);
			
			// The query carries the slot id, ad type 2, the screen size twice (width/height and
			// pw/ph), the encoded package name, app name, user agent and model, OS code 0 and
			// version, carrier and connection codes, ip, brand, IMEI as uuid, MAC, constant
			// density, lon and lat values, and device type. Values not wrapped in encode go in
			// exactly as returned.
			url="http://app-test.adinall.com/api.m?"+"adid="+appid+"&adtype=2&width="+display_widht+"&height="+display_height
					+"&pkgname="+pkgName+"&appname="+appname+"&ua="+URLEncoder.encode( WebSettings.getDefaultUserAgent(this))+"&os=0&osv="+
					DeviceUtils.getOsVersion(this)+"&carrier="+operatorCode+"&conn="+type.getIndex()+"&ip="+ip+"&density=1&"+"brand="+
					DeviceUtils.getBrand(this)+"&model="+URLEncoder.encode(DeviceUtils.getModel(this))+"&uuid="+uuid+"&mac="+DeviceUtils.getMacAddress()+
					"&lon=111.67&lat=49.87&pw="+DeviceUtils.getDisplay_widht(this)+"&ph="+DeviceUtils.getDisplay_height(this)+"&devicetype="+devicetype;										
			
			// http请求
			new Thread(new Runnable()
			{
				// Keeps the network call off the main thread. Whatever HttpUtils.get returns is
				// passed on as message 1 and parsed on the main thread.
				@Override
				public void run()
				{
					System.out.println(url);
					String json = HttpUtils.get(url);
					System.out.println(json);
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = 1;
					msg.sendToTarget();
				}
			}).start();

		}
	}
    
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Because the flag is cleared here, onResume jumps only when something set it after the
		// last pause; onResume then resets it either way.
		canJumpImmediately = false;
	}

	@Override
	protected void onResume(){
		super.onResume();
       if(canJumpImmediately){
    	   jumpWhenCanClick();
       }    
      canJumpImmediately=false;
	}
	
	@Override
	public void onBackPressed(){
		// super.onBackPressed() finishes this activity, and MainActivity is still started
		// afterwards, so back from the splash leads to the main screen.
		super.onBackPressed();
		canJumpImmediately=true;
	    jumpWhenCanClick();
	}
	
	
	
	//WebView下载链接监听事件 同意下载
	private class MyWebViewDownLoadListener implements DownloadListener {

			/**
			 * Download links are handed to another app through ACTION_VIEW rather than downloaded
			 * here. The user agent, content disposition, MIME type and length are ignored.
			 */
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
		               //交给系统处理下载链接
		               Uri uri = Uri.parse(url);   
		               Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
		                startActivity(intent);
				
			}
		


	}
	
}
