package com.selnono.yisheng.services;

import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.db.ContactsDb;
import com.selnono.yisheng.domain.ContactsEntity;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.ContactParam;
import com.selnono.yisheng.net.bean.user.UserContactsSync;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone contacts, hashes each number and posts the hashes not yet in ContactsDb as
 * command 61. The service stops itself when there is nothing to send or once the reply is stored.
 */
public class ContactsSyncService extends Service {
	List<ContactsEntity> LocalCVlist = new ArrayList<ContactsEntity>();
	AsyncQueryHandler asyncQuery;
	ContactsDb dbcontact;
	List<ContactParam> addMobileMd5=new ArrayList<ContactParam>();
	List<String> localNumberList=new ArrayList<String>();
	List<String> dbMobileMd5List=new ArrayList<String>();
	AppJsonNetComThread netComThread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Stays true for the life of the service and is cleared in onDestroy.
		Config.IsSyncContacts=true;
		dbcontact = new ContactsDb(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A NullPointerException during setup stops the service rather than letting it crash.
			InitDefaultData();
		} catch (NullPointerException e) {
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending replies so handleMessage cannot run after the service is gone.
		handler.removeCallbacksAndMessages(null);
		Config.IsSyncContacts=false;
		LogUtil.i("CTSERVER", "destory");
	}

	void InitDefaultData() {
		try {
			Cursor cursor = this.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			// This cursor only checks that at least one contact exists.
			if (cursor != null && cursor.moveToFirst()) {
				cursor.close();
			} else {
				cursor.close();
				stopSelf();
				return;
			}
			if (dbcontact == null) {
				dbcontact = new ContactsDb(this);
			}
			List<ContactsEntity> DblistContacts = dbcontact.getAllContacts();
			// Hashes already stored locally; matching numbers are not sent again.
			for (ContactsEntity ce : DblistContacts) {
				dbMobileMd5List.add(ce.getMobile_md5());
			}
			Uri uri = Uri.parse("content://com.android.contacts/data/phones");
			String[] projection = { "_id", "display_name", "data1", "sort_key" };
			asyncQuery = new MyAsyncQueryHandler(getContentResolver());
			// Results arrive in onQueryComplete, sorted by sort_key.
			asyncQuery.startQuery(0, null, uri, projection, null, null,
					"sort_key COLLATE LOCALIZED asc");
		} catch (SecurityException e) {
			stopSelf();
		}
	}

	class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				LocalCVlist.clear();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ContactsEntity cv = new ContactsEntity();
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					if (!CommonUtils.stringIsNullOrEmpty(number)) {
						// The "+86" prefix is stripped, so "+86123" is stored as "123".
						if (number.startsWith("+86")) {
							cv.setLocalname(name);
							cv.setMobile(number.substring(3));
							cv.setSortkey(sortKey);
						} else {
							cv.setLocalname(name);
							cv.setMobile(number);
							cv.setSortkey(sortKey);
						}
						// Duplicates are detected on the raw number before stripping, so "+86123"
						// and "123" count as two entries.
						if(!localNumberList.contains(number)){
							localNumberList.add(number);
						}else{
							continue;
						}
						// Without the logged-in doctor there is no own number to exclude, so the
						// whole sync stops.
						if(Config.DOC_PERSON==null){
							cursor.close();
							ContactsSyncService.this.stopSelf();
							return;
						}
						// The user's own number is never added or sent.
						if (!Config.DOC_PERSON.mobile.equals(cv.getMobile())) {
							cv.setMobile_md5(CommonUtils.get_crypt(cv
									.getMobile()));
							if(!dbMobileMd5List.contains(cv.getMobile_md5())){
								ContactParam cp = new ContactParam();
								cp.setMobile_md5(cv.getMobile_md5());
								cp.setName(name);
								addMobileMd5.add(cp);
							}
							LocalCVlist.add(cv);
						}else{
							continue;
						}
					}
				}
				cursor.close();
				UserContactsSync us = new UserContactsSync();
				us.setToken(Config.APP_TOKEN);
				us.setUser_id(Config.APP_USERID);
				if (addMobileMd5.size() > 0) {
					us.setContacts(addMobileMd5);
				}
				// begin_date is the last update time stored in ContactsDb.
				us.setBegin_date(dbcontact.getLastUpateTime());
				if (addMobileMd5.size() > 0) {
					LogUtil.i("CTSERVER",
							addMobileMd5.size() + "");
					PostMsg(61, JSON.toJSONString(us));
				} else {
					ContactsSyncService.this.stopSelf();
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
				ContactsSyncService.this.stopSelf();
			}
		}
	}

	private void PostMsg(int cmdid, String postring) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
	}

	/**
	 * Built when the service is constructed, so it runs on that thread's looper.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only replies to command 61 are handled; other what values are ignored.
			if (msg.what == 61) {
				if (CommonUtils.checkNetString(netComThread.getRetnString())) {
					final BaseError basedata = JSON.parseObject(
							netComThread.getRetnString(), BaseError.class);
					if (basedata.getErrcode() == 0
							&& CommonUtils
									.checkNetString(basedata.getResponse())) {
						// Database inserts run off the handler thread. The service stops only
						// after every entry is inserted.
						new Thread(new Runnable() {						
							@Override
							public void run() {
								List<ContactsEntity> listEntiy = JSON
										.parseArray(basedata.getResponse(),
												ContactsEntity.class);
								if (dbcontact != null) {
									LogUtil.i(
											"CTSERVER",
											"get server size:"
													+ listEntiy.size());
									for (int i = 0; i < listEntiy.size(); i++) {
										ContactsEntity ce = listEntiy.get(i);
										// Server entries are matched to local ones by hash to
										// restore the plain number. Entries with no match keep the
										// number the server sent.
										for (ContactsEntity cy : LocalCVlist) {
											if (cy.getMobile_md5().equals(
													ce.getMobile_md5())) {
												ce.setMobile(cy.getMobile());
												break;
											}
										}
										dbcontact.InsertContact(ce);
									}
									ContactsSyncService.this.stopSelf();
								}
							}
						}).start();
					} else {
						ContactsSyncService.this.stopSelf();
					}
				} else {
					ContactsSyncService.this.stopSelf();
				}
			}
		}
	};
}
