/*
 * Connects to a Bluetooth printer through the BluetoothService of com.zj.btsdk and prints the bill
 * text saved under "billdate" in the default shared preferences. The service reports to mHandler,
 * which enables the print button once a connection is made. On start, a background ConnectPaireDev
 * thread tries each paired device in turn. The user can also pick a device from
 * DeviceListActivity. conn_flag is shared between that thread and the handler and carries the
 * outcome of each attempt.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zj.btsdk.BluetoothService;

import java.util.Set;

public class PrintDemo extends Activity {

	Button btnSearch, btnSend, btnClose;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	BluetoothService mService = null;
	BluetoothDevice con_dev = null;
	/**
	 * 0 is idle, and 2 is an attempt in progress, set by ConnectPaireDev. 1 is connected and -1 is
	 * failed, both set by mHandler. The field is volatile so the spinning thread sees the
	 * handler's writes.
	 */
	private volatile int conn_flag = 0;
	public StringBuilder finalText;

	public String URLPAGE = "http://printhost.example/";

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// state change
			case 1:
				switch (msg.arg1) {
				case 0:
				case 1:
					Log.d("????????", "???????.....");
					break;
				case 2:
					Log.d("????????", "????????.....");
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "Connect successful",
							Toast.LENGTH_SHORT).show();
					// Sending is possible only from this state on. onStart disables the button,
					// and a lost connection disables it again.
					btnSend.setEnabled(true);
					conn_flag = 1;
					break;
				}
				break;

			// connection lost
			case 5:

				Toast.makeText(getApplicationContext(),
						"Device connection was lost", Toast.LENGTH_SHORT)
						.show();
				btnSend.setEnabled(false);
				break;
			// unable to connect
			case 6:

				Toast.makeText(getApplicationContext(),
						"Unable to connect device", Toast.LENGTH_SHORT).show();
				// Setting -1 releases ConnectPaireDev from its wait, so it moves on to the next
				// paired device.
				PrintDemo.this.conn_flag = -1;
				break;
			}

		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

      // Allows every operation on the main thread without StrictMode reporting it.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.main);

		mService = new BluetoothService(this, mHandler);

		Button button = (Button) this.findViewById(R.id.btnSend);

		// finish() does not return from onCreate, so return explicitly before the Bluetooth-open check.
		if (!mService.isAvailable()) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		// When Bluetooth is off the user is asked to turn it on, and the answer arrives in
		// onActivityResult as REQUEST_ENABLE_BT.
		if (!mService.isBTopen()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

	}

	public void onStart() {
		super.onStart();

		try {
			btnSearch = (Button) this.findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(new ClickEvent());

			btnSend = (Button) this.findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new ClickEvent());

			btnClose = (Button) this.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new ClickEvent());

			btnSend.setEnabled(false);

		} catch (Exception ex) {
			Log.e("???????", ex.getMessage());
		}

		// Custom task, connect to the paired device in the Thread method,
		// auto-connect device
		// A new auto-connect thread starts on onStart unless the previous one is still running.
		if (mConnPaireDev == null || !mConnPaireDev.isAlive()) {
			mConnPaireDev = new ConnectPaireDev();
			mConnPaireDev.start();
		}

	}

	protected void onDestroy() {
		super.onDestroy();

		if (mService != null) {
			mService.stop();
		}
		mService = null;
	}

	class ClickEvent implements View.OnClickListener {
		public void onClick(View v) {

			if (v == btnSearch)
			{
				Intent serverIntent = new Intent(PrintDemo.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}

			else if (v == btnSend)
			{					
				Button button = (Button) PrintDemo.this.findViewById(R.id.btnSend);
				
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(PrintDemo.this);

				String msg = sharedPrefs.getString("billdate", "");
				
				int lineblankpos=sharedPrefs.getInt(Apputil.PREF_ADDLINE, 8);
				
				// Blank lines are appended after the text, with the count read from
				// Apputil.PREF_ADDLINE and 8 as the default. For "ABC" with 8, the message is 3 +
				// 16 = 19 characters. The length check below is false only when the saved text is
				// empty and the count is 0 or less.
				for(int i=0;i<lineblankpos;i++)
				{
					msg=msg+"\n\r";
				}
												
				if (msg.length() > 0)
				{
					mService.sendMessage(msg, "GBK");
				}
			}
			
			else if (v == btnClose)
			{
				// Stops the connection, closes this screen and opens SellActivity.
				mService.stop();
				PrintDemo.this.finish();
			
				Intent intbill = new Intent(PrintDemo.this, SellActivity.class);
				PrintDemo.this.startActivity(intbill);
			}
		}

	}

	/**
	 * Auto-connect the previously paired devices
	 */
	private ConnectPaireDev mConnPaireDev = null;

	public class ConnectPaireDev extends Thread {
		public void run() {

			try {
				// Spins until the adapter reports open, for example after the user accepts the
				// enable request.
				while (!mService.isBTopen()) {

				}

				Set<BluetoothDevice> pairedDevices = mService.getPairedDev();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// Waits while the previous attempt is pending. On -1 (failure) it goes on
						// to try this device. On 1 (connected) it resets the flag and ends the
						// search. Any exception ends the thread silently.
						while (conn_flag == 2)
							;
						if (conn_flag == 1) {
							conn_flag = 0;
							break;
						}
						conn_flag = 2;
						mService.connect(device);
					}
				}
			} catch (Exception ex) {

			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				// The chosen device's MAC address comes back as an extra and is turned into the
				// device to connect to.
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				con_dev = mService.getDevByMac(address);

				mService.connect(con_dev);
			}
			break;
		case REQUEST_ENABLE_BT:
			// Declining to turn on Bluetooth closes the screen.
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "Bluetooth open successful", Toast.LENGTH_LONG)
						.show();
			} else {
				// User did not enable Bluetooth or an error occurred
				finish();
			}
		}
	}

}
