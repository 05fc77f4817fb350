/*
 * Hosts three bottom tabs that swap fragments, and handles app updates and refreshes channel and
 * ad data. onCreate compares the installed version code with the one in the stored ChannelBean and
 * offers a download when the stored one is higher. When no bean exists, or it is over 24 hours
 * old, a worker thread fetches channel info and saves a new ChannelBean plus the AdBeans parsed
 * from its "adview" field. initView looks up the views and the fragment manager that the tab
 * methods use, then opens the first tab. Back must be pressed twice within two seconds to exit.
 */
package cn.privatix.jwydt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.privatix.jwydt.bean.AdBean;
import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.ChannelBean;
import cn.privatix.jwydt.fragment.HomeFragment;
import cn.privatix.jwydt.fragment.RecommendFragment;
import cn.privatix.jwydt.fragment.SearchFragment;
import cn.privatix.jwydt.sqlite.AdDBManager;
import cn.privatix.jwydt.sqlite.ChannelDBManager;
import cn.privatix.jwydt.task.UpdateTask;

import com.shoudu.cms.Api;
import com.shoudu.utils.DeviceUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	protected TextView headerTitleTextView;

	protected ImageView footerIndexImageView;
	protected ImageView footerRecommendImaggeView;
	protected ImageView footerbifenImageView;
	protected TextView footerIndexTextView;
	protected TextView footerRecommendTextView;
	protected TextView footerbifenTextView;
	protected LinearLayout footerIndexLinearLayout;
	protected LinearLayout footerRecommendLinearLayout;
	protected LinearLayout footerbifenLinearLayout;
	protected ImageView headerSearch;
	protected ImageView topHead;
	private Fragment currentFragment = null;

	private int mBackKeyPressedTimes = 0;
	boolean gotoMain = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		
		// 自动检测是否存在新版本
		// 先获取数据库当前版本
		final ChannelDBManager vm = new ChannelDBManager(this);
		int  thisCode=DeviceUtils.getVersionCode(this);
		final ChannelBean bean = vm.getOne();
		if (bean != null) {
			// The check uses the bean stored by an earlier run; a bean fetched below only affects
			// the next launch.
			if (thisCode<bean.getVersionCode()) {				
				downloadApk(bean);
			}
		}
		
		// 获取距上次请求的时间,如果大于24小时,则重新请求频道信息并更新数据库
		boolean updateJson = false;
		gotoMain = false;
		if (bean != null) {
			Date now = new Date();
			long time = now.getTime();
			long inputtime = bean.getInputtime();
			// 1000*60*60*24 is 86,400,000 ms. For example, a bean saved 25 hours ago triggers a
			// refresh, while one saved 23 hours ago does not.
			if (time - inputtime > 1000 * 60 * 60 * 24)
				updateJson = true;
		} else {
			updateJson = true;
		}

		if (updateJson) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 频道信息交换协议-客户端请求
					String json = Api.load_channel_info();
					// Stays null if the fetch fails or "downaddr" or "adview" cannot be read; the
					// ad table is then left untouched.
					List<AdBean> beans = null;
					try {
						JSONObject jo = new JSONObject(json);
						String downloadUrl = jo.getString("downaddr");
						ChannelBean bean = new ChannelBean();
						bean.setDownloadUrl(downloadUrl);
						bean.setInputtime(new Date().getTime());
						bean.setAdview(jo.getString("adview"));
						// Read in its own try, so a missing or non-integer "version" still lets
						// the rest of the bean be saved.
						try {
							bean.setVersionCode(jo.getInt("version"));
						} catch (Exception e) {
							e.printStackTrace();								
						}
						ChannelDBManager vm = new ChannelDBManager(MainActivity.this);
						vm.addSafity(bean);

						beans = BeantUtils.genAdBeans(jo
								.getString("adview"));

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (beans != null) {
						try {
							AdDBManager am = new AdDBManager(
									MainActivity.this);
							// Ads are added one by one. The catch is outside the loop, so a
							// failure skips every remaining ad.
							for (AdBean bean : beans) {
								Log.i("init", "--------------"
										+ bean.getUnion() + "-----"
										+ bean.getPosition());
								am.addSafity(bean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
		initView();

	}

	private void initView() {
		// The fragment manager must be assigned before SetTabsSelectedImg(0), which uses it to add
		// the home fragment.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		headerTitleTextView = (TextView) findViewById(R.id.header_title_tv);

		footerIndexImageView = (ImageView) findViewById(R.id.footer_index_imageview);
		footerRecommendImaggeView = (ImageView) findViewById(R.id.footer_recommend_imageview);
		footerbifenImageView = (ImageView) findViewById(R.id.footer_bifen_imageview);
		footerIndexTextView = (TextView) findViewById(R.id.footer_index_textview);
		footerRecommendTextView = (TextView) findViewById(R.id.footer_recommend_textview);
		footerbifenTextView = (TextView) findViewById(R.id.footer_bifen_textview);
		topHead = (ImageView) findViewById(R.id.top_head);

		manager = this.getSupportFragmentManager();

		ResetTabsImg();
		SetTabsSelectedImg(0);

	}

	private FragmentManager manager;

	/**
	 * Clears every tab's highlight, then selects the tab that matches the clicked footer layout.
	 * An unmatched id leaves no tab highlighted, and the shown fragment stays as it was.
	 */
	public void onClick(View v) {
		ResetTabsImg();
		switch (v.getId()) {

		case R.id.footer_index_linearlayout:
			SetTabsSelectedImg(0);
			break;
		case R.id.footer_recommend_linearlayout:
			SetTabsSelectedImg(1);
			break;
		case R.id.footer_bifen_linearlayout:
			SetTabsSelectedImg(2);
			break;

		default:
			break;
		}

	}

	/**
	 * Highlights tab i (0 home, 1 recommend, 2 search) and finds its fragment by tag. The fragment
	 * is created and added to R.id.fragment only the first time; later visits reuse the same
	 * instance. Other values of i do nothing.
	 */
	private void SetTabsSelectedImg(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0:
			footerIndexImageView.setSelected(true);
			footerIndexTextView.setSelected(true);

			if (manager.findFragmentByTag("HomeFragment") == null) {
				fragment = HomeFragment.newInstance(null);
				manager.beginTransaction()
						.add(R.id.fragment, fragment, "HomeFragment")
						.commit();
			} else {
				fragment = manager.findFragmentByTag("HomeFragment");
			}

			showFragment(fragment);
			break;
		case 1:
			

			footerRecommendImaggeView.setSelected(true);
			footerRecommendTextView.setSelected(true);

			if (manager.findFragmentByTag("RecommendFragment") == null) {
				fragment = RecommendFragment.newInstance(null);
				manager.beginTransaction()
						.add(R.id.fragment, fragment, "RecommendFragment")
						.commit();
			} else {
				fragment = manager.findFragmentByTag("RecommendFragment");
			}

			showFragment(fragment);
			break;
		case 2:

			

			footerbifenImageView.setSelected(true);
			footerbifenTextView.setSelected(true);

			if (manager.findFragmentByTag("SearchFragment") == null) {
				fragment = SearchFragment.newInstance(null);
				manager.beginTransaction()
						.add(R.id.fragment, fragment, "SearchFragment")
						.commit();
			} else {
				fragment = manager.findFragmentByTag("SearchFragment");
			}

			showFragment(fragment);

			break;
		default:
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		// Shows the new fragment and hides the previous one in one transaction. The first call
		// only records the fragment, since nothing is showing yet to hide, and reselecting the
		// current tab changes nothing.
		if (currentFragment != null && currentFragment != fragment) {
			manager.beginTransaction().show(fragment).hide(currentFragment)
					.commit();
			currentFragment = fragment;
		} else {
			currentFragment = fragment;
		}
	}

	private void ResetTabsImg() {
		footerIndexImageView.setSelected(false);
		footerRecommendImaggeView.setSelected(false);
		footerbifenImageView.setSelected(false);
		footerIndexTextView.setSelected(false);
		footerRecommendTextView.setSelected(false);
		footerbifenTextView.setSelected(false);

	}

	private void downloadApk(final ChannelBean bean) {
		// Confirm starts UpdateTask with the stored download URL; cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("检测到新版本,点击确定进行下载!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UpdateTask task = new UpdateTask(
										MainActivity.this);
								task.execute(bean.getDownloadUrl());

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}



	@Override
	public void onBackPressed() {

		// The first press shows a toast and sets the counter to 1. A worker thread puts it back to
		// 0 after 2000 ms, so only a second press within that window reaches System.exit(0), which
		// ends the whole process.
		if (this.mBackKeyPressedTimes == 0) {
			Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
			this.mBackKeyPressedTimes = 1;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mBackKeyPressedTimes = 0;
					}
				}
			}.start();
		} else {
			Log.i("dddd", "logout -----");
			System.exit(0);
			super.onBackPressed();
		}

	}

}
