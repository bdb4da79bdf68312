/*
 * Drives a handheld barcode-scanner workflow that records scanned items into a SQL Server database
 * over JDBC. Scans arrive as broadcasts and go through barcodeDataReceiver. A worker badge first
 * unlocks a three-option menu. Then a ZP code and an MD code fill the shared fields oidZP, oidDZ,
 * nrZP and mscMD, and BtnSend uploads them as one semicolon-joined record. Option 3 instead looks
 * up stock rows by a number entered in etNrLp. A five-minute inactivity timer on mHandler resets
 * everything to the badge prompt, and the options menu can download and install a newer APK
 * through DownloadManager.
 */
package com.example.mpmagdet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MainActivity extends Activity
{
	private static final String TAG = "MPS";
	private static final boolean ShowLog=false;
	
	/**
	 * Download-complete receiver registered by doUpdateAPK; null whenever none is registered, so
	 * the code can tell whether unregisterReceiver is needed.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Preferences read only for the update URL.
	 */
	private SharedPreferences prefs;
	// set handler
	private Handler mHandler = new Handler();
   	private static final int delayTime=300000; // 5 minutes
	private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue for the update download.
     */
    private Long downloadReference;
	
	//********* select values
	private Context ctx; 
	/**
	 * Set from the scan intent, then overwritten with the send time in BtnSend just before upload;
	 * uploadDataToTable also builds myStamp from it and clears it afterwards.
	 */
	private String timestamp="";
	private String data; // data from scanner
	/**
	 * Byte length of the last scan, or 0 when the intent carried no bytes.
	 */
	private int dbs=0;
	private String oidZP="";
	private String oidDZ="";
	private String mscMD="";
	private String nrZP="";
	private String MenuOptTxt="";
	/**
	 * Suffix sent as the last field of every upload; "x" unless a five-field ZP code supplied one
	 * through getDataZPZB.
	 */
	private String suffiks="x";
	/**
	 * While true, barcodeDataReceiver ignores all scans; set when DialogYesNo opens and cleared
	 * only by its negative button.
	 */
	private boolean blockAllScan=false;
	
	/**
	 * Parallel lists: lista holds the order numbers shown in listView1 and listaoid the ids at the
	 * same positions, so index i of one must match index i of the other.
	 */
	private ArrayList<String> lista = new ArrayList<String>();
	private ArrayList<String> listaoid = new ArrayList<String>();
	
	/**
	 * Action under which the scanner service is asked, in claimScanner, to deliver scans, and the
	 * only action barcodeDataReceiver accepts.
	 */
	private static final String ACTION_BARCODE_DATA = "com.honeywell.sample.action.BARCODE_DATA";
	private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
	private static final String EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";
	private static final String EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";
	private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
	private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
    /**
     * Request code passed with the settings activity; no onActivityResult handles it here.
     */
    public static final int RESULT_SETTINGS = 1;
	
	//*****TextView´s
	private TextView textView;	// info about operation
	private TextView btmTView; // bottom info line
	private TextView tvFound;
	/**
	 * Read once in onCreate and sent in every upload, both as a data field and as _UserName.
	 */
	private String macAddress;
	/**
	 * Order numbers copied from a lookup in option 3; cleared when getListFromMD takes its
	 * multi-number path.
	 */
	private String zpzb;
	//*****ImageView´s
	private ImageView Menu1;
	private ImageView Menu2;
	private ImageView Menu3;
	
	//*****Button´s
	private Button BtnSend;
	private Button BtnCancel;
	private Button BtnFind;
	
	//*****EditText´s
	private EditText etNrPracownika; // worker number
	private EditText etNrLp;
	//*****TextView´s
	private TextView lblNrLp; // label for etNrLp
	private TextView lblNrP; 
	
	
    /**
     * Handles each scan: a worker badge resets the screen and shows the menu; without a worker
     * number every scan is rejected with a tone; with an option chosen, a ZP code starts a new
     * item and an MD code completes it.
     */
    private BroadcastReceiver barcodeDataReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {     
            if (ACTION_BARCODE_DATA.equals(intent.getAction())) 
            {
                int version = intent.getIntExtra("version", 0);
                // Any scan broadcast, even one that is ignored later, restarts the five-minute
                // reset timer.
                startTimerRunnables();
                if (version >= 1) 
                {
                	data="";
                	data = intent.getStringExtra("data");
                	byte[] dataBytes = intent.getByteArrayExtra("dataBytes");
                	
                	// A scan with no byte payload leaves dbs at 0 and is dropped by the next
                	// check.
                	dbs=(dataBytes != null) ? dataBytes.length : 0;
                	if (dataBytes != null && dbs>0 && !blockAllScan)
                	{
                	//*********** get data from scanner
                	  timestamp = intent.getStringExtra("timestamp");
                	  // checkPRC returns 0 for anything that is not a badge, so a ZP or MD code
                	  // falls through to the branches below.
                	  int testNr=checkPRC(data); // check for Worker NR
                	  if (testNr>0)
                	  {
                		  // clearData sets MenuOpt to 0, so after a badge the option branch below
                		  // is skipped until a menu option is picked again.
                		  clearData();
                		  etNrPracownika.setText(String.valueOf(testNr));
                		  setText("");
                    	  NrPracVis(View.GONE);
                		  showMenu();
                	  }
                	  // Empty only before the first badge scan or after the timer reset.
                	  if (etNrPracownika.getText().toString().equals(""))
                	  {
                		  generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msgErrEmplBarCode);
                	  }
                	  else
                	  {
                	  // MenuOpt 0 means the menu is showing, so codes scanned then are silently
                	  // ignored.
                	  if (MenuOpt>0)
                	  {
                		  if (data.startsWith("ZP;"))
        				  {
        					  // A new ZP scan discards any earlier ZP, DZ and MD values before
        					  // checkZP fills them again.
        					  oidZP="";
        					  oidDZ="";
        					  nrZP="";
        					  mscMD="";
        					  setText("\nDziałanie: "+MenuOptTxt);
        					  if (!checkZP(data))
        					  {
        						  generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msgErrNoValidZpOID);
        					  }
        			          } else
        			        	  if (!oidZP.equals("") && data.startsWith("MD;"))
        			        	  {
        			        		  // MD codes count only once oidZP is set; a second MD scan
        			        		  // replaces the earlier place.
        			        		  mscMD="";
        			        		  setText("\nDziałanie: "+MenuOptTxt);
        			        		  if (!checkMSC(data))
        			        		  {
        			        			  generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msgErrNoValidMscQR );
        			        		  }
        			        	  }
                	  }
                	 }
                	} // if (dataBytes != null && dbs >0)
                }
            } // if (ACTION_BARCODE_DATA.equals(intent.getAction())) 
        }      
    }; // private BroadcastReceiver barcodeDataReceiver = new BroadcastReceiver() 
    
    /**
     * Shows a modal yes/no dialog built from string resource idT plus txt, blocking scans while it
     * is up. Yes on end_app closes the activity; yes on any other resource only restarts the timer
     * and leaves scans blocked; no unblocks scans.
     */
    public void DialogYesNo(final int idT,final String txt)
	{ 
    	startTimerRunnables();
    	blockAllScan=true;
		 AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
		 builder.setCancelable(false).setMessage(getString(idT)+txt)
		 .setTitle(R.string.app_name)
		 .setIcon(R.drawable.ic_launcher)
		       .setPositiveButton(R.string.btnTAK, new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   dialog.dismiss();
		        	   switch (idT)
		        	   {
		        	   case R.string.end_app:
		                 	    finish();
		        		   break;
		        	   default:
		        		   startTimerRunnables();
		        	   }
		           }
		       })
		       .setNegativeButton(R.string.btnNIE, new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   blockAllScan=false;
		               dialog.dismiss();
		           }
		       })
		 ;
		builder.create();
		builder.show();
	}
    
	/**
	 * Inside an option, Back returns to the menu; on the menu it asks whether to close the app.
	 */
	public void onBackPressed() 
	{
		if (MenuOpt>0)
		{
			showMenu();
		}
		else
		DialogYesNo(R.string.end_app,"");
	}
    
	/**
	 * Hardware keys 1 to 3 pick the matching menu option, but only while the menu is showing;
	 * otherwise the key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	  {
		switch (keyCode)
		{
		 case KeyEvent.KEYCODE_3 :
			 if (MenuOpt==0)
		      {
				 MenuOptChoose(3);
				 return true;
		      }   
		  break;
		case KeyEvent.KEYCODE_2 :
			if (MenuOpt==0)
		      {
				 MenuOptChoose(2);
				 return true;
		      }   
			break;
		case KeyEvent.KEYCODE_1 :
			 if (MenuOpt==0)
		      {
				 MenuOptChoose(1);
				 return true;
		      }  
				 break;
			} // switch
	    return super.onKeyDown(keyCode, msg);
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
					getMenuInflater().inflate(R.menu.main, menu);
					return true;
	}
	
	/**
	 * Settings opens UstawieniaSterownikaActivity; the update item downloads from the URL stored
	 * under prefKeyftpupdatedir, falling back to its default string.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
      boolean res;
    	
      int id=item.getItemId();
      switch (id) 
      {
      case R.id.action_settings:
    	  Intent i = new Intent(this, UstawieniaSterownikaActivity.class);
    	  i.putExtra("menuID", id);
    	  startActivityForResult(i,  RESULT_SETTINGS);
    	  res=true;
          break;
      case R.id.action_update_app:
    	  doUpdateAPK(prefs.getString(getString(R.string.prefKeyftpupdatedir),
    			  getString(R.string.prefKeyftpupdatedir_def_val)));
    	  res=true;
          break;
          
      default:
    	  res=super.onOptionsItemSelected(item);
  	  }
      
      return res;
    }
    
    /**
     * Returns the MAC string reported by the Wi-Fi connection info; used as the device identity in
     * uploads.
     */
    private String getMACAdrr()
	{
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		return (wInfo.getMacAddress());
	}
    /**
     * The permitAll thread policy lets the JDBC calls made in click handlers and the scan receiver
     * run on the main thread without StrictMode penalties; it must run before any of them.
     */
    private void setStrictMode()
	{
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());    
	}
    
    private void initUI_tvFound()
	{
		tvFound = findViewById(R.id.textViewFound);
		tvFound.setText("");
	}
    private void initUI_NrPracownika()
	{
		etNrPracownika = findViewById(R.id.etNrPracownika);
		lblNrP = findViewById(R.id.tvNrPracownika);
		etNrPracownika.setText("");
		NrPracVis(View.VISIBLE);
	}
    
    /**
     * Shows or hides the option 3 search controls together, always moving focus to the number
     * field.
     */
    private void FindOptVis(final int visibility)
    {
    	etNrLp.setVisibility(visibility);
    	lblNrLp.setVisibility(visibility);
    	BtnFind.setVisibility(visibility);
    	BtnCancel.setVisibility(visibility);
    	etNrLp.requestFocus();
    }
    private void requestFocusForLP()
    {
    	etNrLp.requestFocus();
    	BtnFind.setEnabled(false);
    }
    /**
     * Enables BtnFind only for a positive number: text that does not parse counts as 0 and
     * disables it again, e.g. "12" enables it and clearing the field disables it; a negative value
     * leaves the button as it was.
     */
    private void checkValidLP()
	{
		float lp=0;
		try
		{
		lp = Float.parseFloat(etNrLp.getText().toString());
		}
		catch (Exception _exc)
		{}
		if (lp==0)
		{
			requestFocusForLP();
		}
		if (lp>0)
		{
			BtnFind.setEnabled(true);
		}
	}
    private void ActionOnEditText()
    {
    	etNrLp.setTextColor(Color.BLACK);
    	checkValidLP();
    }
    
    /**
     * Set-up for the number field used by option 3; every text change recolours it black and
     * rechecks whether BtnFind may be enabled.
     */
    private void initUI_NrZP()
	{
    	etNrLp = findViewById(R.id.etlp);
		etNrLp.setRawInputType(InputType.TYPE_CLASS_TEXT);
		etNrLp.setTextIsSelectable(true); 
		// InputFilterMinMax is given the bounds "1" and "9999".
		etNrLp.setFilters(new InputFilter[]{new InputFilterMinMax("1", "9999")});
		etNrLp.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s,  int start, int before, int count)
            {
            	ActionOnEditText();
            }
            
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
            	ActionOnEditText();
            }
        });
		
		lblNrLp = findViewById(R.id.tvLP);
		}
    
    /**
     * BtnFind runs getListFromMD; with no rows it sounds an error, otherwise it hides the search
     * controls and shows the results in tvFound with Cancel to go back.
     */
    private void initUI_BtnFind()
   	{
    	BtnFind = findViewById(R.id.button2);
    	BtnFind.setEnabled(false);
    	BtnFind.setOnClickListener(new View.OnClickListener(){
           			public void onClick(View v) 
           			{
           				startTimerRunnables();
           				if (getListFromMD()==0)
           				{
           					generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msg08);
           				}
           				else
           				{
           					FindOptVis(View.GONE);
           					tvFound.setVisibility(View.VISIBLE);
           					BtnCancel.setVisibility(View.VISIBLE);
           					btmTView.setText(R.string.msg09);
           				}
           			}
           				});
   	}
    
    private void NrPracVis(final int visibility)
    {
    	etNrPracownika.setVisibility(visibility);
    	lblNrP.setVisibility(visibility);
    }
	/**
	 * Cancel always returns to the menu, which also drops any half-entered item.
	 */
	private void initUI_BtnCancel()
   	{
    	BtnCancel = findViewById(R.id.button1);
    	BtnCancel.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) 
    			{
    				showMenu();
    			}
    		});
   	}
    
    /**
     * The three menu images map to options 1, 2 and 3, the same as keys 1 to 3.
     */
    private void initUI_Menu()
    {
    	Menu1=findViewById(R.id.imageView1);
    	Menu1.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			MenuOptChoose(1);
    		}
    	});
    	Menu2=findViewById(R.id.imageView2);
    	Menu2.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			MenuOptChoose(2);
    		}
    	});
    	Menu3=findViewById(R.id.imageView3);
    	Menu3.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			MenuOptChoose(3);
    		}
    	});
    }
    
    /**
     * Current menu option: 0 is the menu, 1 to 3 the chosen action; drives which checks
     * checkValues, getDataZPZB and checkZP apply.
     */
    private int MenuOpt=0;
    
    /**
     * Hides the menu and prepares the screen for an option: 1 and 2 wait for scans with Cancel
     * shown, 3 shows the search controls.
     */
    private void MenuOptChoose(final int option)
    {
    	startTimerRunnables();
    	MenuOptVis(View.GONE);
    	switch (option)
    	{
    	case 1:
    		textView.setTextColor(getResources().getColor(R.color.color_android_green_b));
    		btmTView.setText(R.string.msg03);
    		BtnCancel.setVisibility(View.VISIBLE);
    		break;
    	case 2:
    		textView.setTextColor(Color.RED);
    		btmTView.setText(R.string.msg03);
    		BtnCancel.setVisibility(View.VISIBLE);
    		break;
    	case 3:
    		textView.setTextColor(Color.BLUE);
    		FindOptVis(View.VISIBLE);
    		btmTView.setText(R.string.msg06);
    		break;
    	}
		MenuOpt=option;
    	// Indexes menuOptArray by option number, so the array needs at least four entries and its
    	// entry 0 is never used here.
    	MenuOptTxt=getResources().getStringArray(R.array.menuOptArray)[option];
    	setText("\nDziałanie: "+MenuOptTxt);
    }
    
    private void MenuOptVis(final int visibility)
    {
    	Menu1.setVisibility(visibility);
    	Menu2.setVisibility(visibility);
    	Menu3.setVisibility(visibility);
    }
    
    /**
     * Resets the per-item state and MenuOpt; the worker number is kept so the user stays logged
     * in.
     */
    private void clearData()
    {
    	oidZP="";
    	oidDZ="";
    	mscMD="";
    	nrZP="";
    	MenuOpt=0;
    	dbs=0;
    	data="";
    	etNrLp.setText("");
    	tvFound.setText("");
    	suffiks="x";
    	etNrLp.setTextColor(Color.BLACK);
    }
    
    private void clearLists()
    {
		ListView listView = findViewById(R.id.listView1);
		listView.setVisibility(View.GONE);
		btmTView.setText(R.string.msg04);
    	// removeAll with the list itself empties it.
    	lista.removeAll(lista);
    	listaoid.removeAll(listaoid);
    }
    
    /**
     * Returns to the menu while keeping the worker number; the timer is restarted so the
     * five-minute wait counts from now.
     */
    private void showMenu()
    {
    	startTimerRunnables();
    	clearData();
    	clearLists();
    	MenuOptVis(View.VISIBLE);
    	setText("");
    	textView.setTextColor(Color.BLACK);
    	btmTView.setText(R.string.msg02);
    	startTimerRunnables();
     	BtnSetVis(View.GONE);
     	FindOptVis(View.GONE);
     	tvFound.setVisibility(View.GONE);
     }
    
    /**
     * BtnSend re-runs checkValues, stamps the send time, and uploads one record whose fields are
     * worker;oidZP;oidDZ;mscMD;MenuOpt;MAC;timestamp;suffiks, then goes back to the menu.
     */
    private void initUI_BtnSend()
   	{
    	BtnSend = findViewById(R.id.button);
    	BtnSend.setEnabled(false);
    	BtnSend.setOnClickListener(new View.OnClickListener(){
           			@SuppressLint("SimpleDateFormat")
					public void onClick(View v) 
           			{
           				if (checkValues())
        				{
        					// Disabled at once so a second tap cannot queue the same record twice;
        					// checkMSC enables it again for the next item.
        					BtnSend.setEnabled(false);
                        	String UNIX_DATE_FORMAT=" MMM dd HH:mm:ss zzz yyyy";
                        	java.util.Date now = new java.util.Date();
                        	java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(UNIX_DATE_FORMAT);
                        	System.out.println(formatter.format(now));
                        	timestamp=formatter.format(now);
        					UploadData
        					(etNrPracownika.getText().toString()+";"+oidZP+";"+oidDZ+";"+mscMD+";"+MenuOpt+";"+macAddress+";"+timestamp+";"+suffiks);
        					// Runs right after posting: the upload is only queued on mHandler,
        					// which still holds the field values in the built string, so clearing
        					// them here does not change the record.
        					showMenu();
        				} // if (checkValues())
           			}
           		});
   	}
	
	/**
	 * Views are looked up after setContentView; initUI_NrPracownika needs its label found before
	 * NrPracVis runs. The reset timer is not started until the first scan or menu action.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// ctx is used for toasts raised from the receivers.
		ctx=this;
		setStrictMode();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		macAddress=getMACAdrr();
		setContentView(R.layout.activity_main);
		textView = findViewById(R.id.textView);
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
			}
		});
		btmTView = findViewById(R.id.textView2);
		initUI_NrPracownika();
		initUI_NrZP();
		initUI_Menu();
		initUI_tvFound();
		initUI_BtnSend();
		initUI_BtnCancel();
		initUI_BtnFind();
	}
	
	/**
	 * Frees the ToneGenerator created with the activity.
	 */
	@Override
	protected void onDestroy()
	{
	    toneG.release();
	    super.onDestroy();
	}
	
	/**
	 * Gate for sending: option 1 needs a worker number, oidZP, oidDZ and mscMD. Option 2 needs the
	 * same plus checkLP finding a matching stock row, otherwise it sounds msg08. Option 3 always
	 * returns false.
	 */
	private boolean checkValues()
	{
          boolean res;
          if (etNrPracownika.getText().toString().equals("") ||
        	 oidZP.equals("") ||
        	 oidDZ.equals("") ||
        	 mscMD.equals("")	||
        	 MenuOpt!=1
        	)
	       {  res=false;}
  		else
			res=true;
        if (!etNrPracownika.getText().toString().equals("") &&
           	 !oidZP.equals("") &&
           	 !oidDZ.equals("") &&
           	 !mscMD.equals("") &&
           	 MenuOpt==2)
                  {
        		int rt =checkLP();
        		if (rt==1)
        		{res=true;}
        		else
        		{
        			generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msg08);
        	   res=false;
        		}
                  }
		    return res;
	}
	
	/**
	 * Registers the scan receiver before claiming the scanner so no scan broadcast is missed;
	 * onPause undoes both in reverse order.
	 */
	protected void onResume()
    {
        super.onResume();
        registerReceiver(barcodeDataReceiver, new IntentFilter(ACTION_BARCODE_DATA));
        claimScanner();
    }
 
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(barcodeDataReceiver);
        releaseScanner();
    }
    
    /**
     * Asks the scanner service to send scans as ACTION_BARCODE_DATA broadcasts instead of as key
     * input, using the imager and its DEFAULT profile.
     */
    private void claimScanner()
    {
        Bundle properties = new Bundle();
        properties.putBoolean("DPR_DATA_INTENT", true);
        properties.putString("DPR_DATA_INTENT_ACTION", ACTION_BARCODE_DATA);
        sendBroadcast(new Intent(ACTION_CLAIM_SCANNER).
            putExtra(EXTRA_SCANNER, "dcs.scanner.imager").
            putExtra(EXTRA_PROFILE, "DEFAULT").
            putExtra(EXTRA_PROPERTIES, properties));
    }
 
    private void releaseScanner()
    {
        sendBroadcast(new Intent(ACTION_RELEASE_SCANNER));
    }
    
    /**
     * Writes the heading line, always prefixed with the current worker number; posted to the UI
     * thread so callers need not be on it.
     */
    private void setText(final String text)
    {
        if (textView != null)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    textView.setText("Pracownik nr: "+etNrPracownika.getText().toString()+text);
                }
            });
        }
    }
    
  /**
   * Replaces the whole heading with a string resource, with no worker-number prefix.
   */
  private void setText(final int resId)
    {
        if (textView != null) 
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    textView.setText(getString(resId));
                }
            });
        }
    }
  
  /**
   * mHandler belongs to the main looper, so the upload runs on the UI thread and is put ahead of
   * other queued work, including a pending reset timer.
   */
  private void UploadData(final String dane) 
	{  	
		Runnable uploadRunnable = new Runnable()
		{
			@Override
	        public void run() 
			{
				try
				{
					uploadDataToTable(dane);
				}
				catch(Exception e)
				{
					generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msgErrDataSend);
				}// catch
		    }// run	
		};// new Runnable()
		mHandler.postAtFrontOfQueue(uploadRunnable); 
	}
  
  /**
   * Alarm stream at volume 50; released in onDestroy.
   */
  private ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
  private static final boolean genSnd=true;
	

	/**
	 * Always shows the message as a toast; the tone plays only while genSnd is true.
	 */
	private void generateSound(final int tone,final int duration, final int idtext)
	{
		Toast.makeText(ctx,idtext,  Toast.LENGTH_LONG).show();
		if (genSnd)
			toneG.startTone(tone,duration);
	}  
  
  /**
   * Accepts a worker badge only if the first ';' field is a positive integer, the second is
   * exactly two characters and the third is GP. For example "1234;AB;GP" gives 1234, while
   * "1234;ABC;GP" or "0;AB;GP" gives 0. Missing fields raise exceptions that are swallowed and
   * leave the matching flag false.
   */
  private int checkPRC(final String _s)
  {
	  int res=0;
	  int numer=0;
	  boolean warIN=false;
	  boolean warGP=false;
	  String arr[] = _s.split(";");
	  try {
		    numer=Integer.parseInt(arr[0]);
		} catch(Exception e) {}
	  try {
		    if (arr[1].length()==2)
		    {warIN=true;}else{warIN=false;}
		} catch(Exception e) {}
	  try {
		    warGP=arr[2].equals("GP");
		} catch(Exception e) {}

	  if (numer>0 && warGP && warIN )
	 {res=numer;
	 btmTView.setText(R.string.msg04);}
	  return res;
  }
  
  	/**
  	 * Deletes old files starting with MPInwentaryzacja from the app's external downloads folder,
  	 * then queues the APK download into that same folder under updateAppFileName.
  	 */
  	private void updateAPK(final String loadfrom)
	{
 try {
	 
		try
		{
    File[] listFile = getExternalFilesDir(
			Environment.DIRECTORY_DOWNLOADS).listFiles();
	    for (File f : listFile) {
	        if (f.getName().startsWith("MPInwentaryzacja")) {
	            f.getAbsoluteFile().delete();
	        }
	    }
		}
		catch (Exception e) {
	        Log.e(TAG, "UpdateAPP", e);
	    }
	
	String filename = getText(R.string.updateAppFileName).toString().trim();
        Uri Download_Uri = Uri.parse(loadfrom);
        DownloadManager.Request request = new DownloadManager.Request(
                Download_Uri);
        // Setting title of request
        request.setTitle(filename);

        // Setting description of request
        request.setDescription(getText(R.string.updateAppDescription));
        // notification shown while the download runs
        request.setNotificationVisibility(DownloadManager.Request
                .VISIBILITY_VISIBLE);

        request.setVisibleInDownloadsUi(true);

        // set the local destination for download file to a path within the
        // application's external files directory
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS
                , filename);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadReference = downloadManager.enqueue(request);
    	}
		catch (Exception ex)
		{
			// If queuing fails, the completion receiver is removed so it does not stay registered
			// with nothing to wait for.
			if (receiver != null) 
		    {
		      unregisterReceiver(receiver);
		      receiver=null;}
			Log.e(TAG,"updateAPK", ex);
			}
 }
	
	
	/**
	 * Registers a fresh completion receiver, replacing any earlier one, before queuing the
	 * download, so the completion broadcast cannot arrive first. On success it installs the APK
	 * only when its versionCode is higher than the installed one, then closes the activity.
	 */
	private void doUpdateAPK(String fromurl)
	{
	if (receiver != null)
	{unregisterReceiver(receiver);}
	receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{
			 String action = intent.getAction();
			 if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) 
		      {
				// Fetching the download id received with the broadcast
		         Bundle extras = intent.getExtras();
		         DownloadManager.Query q = new DownloadManager.Query();
		         // Looks up the status of the download id carried by the broadcast; a missing row
		         // leaves status 0, which counts as failure.
		         q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID)); 
		         Cursor c = downloadManager.query(q);
		         int status=0;
		         if (c.moveToFirst())
		         status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		         c.close();
		         if (status==DownloadManager.STATUS_SUCCESSFUL)
		         {
		            // Must build the same path updateAPK used as the download destination.
		            String fullpth=getExternalFilesDir(
		  					Environment.DIRECTORY_DOWNLOADS)+ "/" +
		  					getText(R.string.updateAppFileName).toString().trim();
		        	PackageInfo info = getPackageManager().getPackageArchiveInfo(fullpth, 0);
		        	if(checkForUpdate(info.versionCode))
		        	{
		        		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		        		installIntent.setDataAndType(Uri.fromFile(new File(fullpth)), "application/vnd.android.package-archive");
		        		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(installIntent);
		        		// The receiver is removed before finish because the activity is ending and
		        		// the installer now owns the flow.
		        		unregisterReceiver(receiver);
		        		   if (receiver != null) 
		        		    {receiver=null;}
		        		 finish();
		        	}
		        	else
		        	{ Toast.makeText(ctx,R.string.updateAppNoApp,  Toast.LENGTH_LONG).show();
		        	}
		        	
		         }
		         else
		         {
		        	 Toast.makeText(ctx,R.string.updateAppNoApp,  Toast.LENGTH_LONG).show();
		         }
		       }
			}
			catch (Exception ex)
			{
				Log.e(TAG,"doUpdateAPK", ex);
			}
		}//onReceive
  };//BroadcastReceiver
  
  registerReceiver(receiver, new IntentFilter(
          DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    updateAPK(fromurl);
	}// private void doUpdateAPK()
  
  /**
   * True only for a strictly higher version: installed 5 with download 6 gives true, while 6 and 6
   * gives false; a lookup failure also gives false.
   */
  private boolean checkForUpdate(final int newver)
  {
	  boolean res=false;
	  try {
		    int curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		    if (curVersionCode<newver)
		    {res=true;}
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
	  return res;
  }
  
	/**
	 * Inserts one row of type 2 holding the joined record, then runs the stored procedure for that
	 * row, matched through myStamp (MAC plus timestamp). Success is reported only when exactly one
	 * row was inserted; a procedure failure after that is only logged. A null connection, an SQL
	 * error or any other row count ends in the error tone.
	 */
	@SuppressLint("SimpleDateFormat")
	private void uploadDataToTable(final String dane)
	{
		boolean qErr=true;
		ConnectionClass connectionClass = new ConnectionClass();
		java.sql.Connection con = connectionClass.CONN();
		if (con != null)
		{
			String query="";
			String myStamp="";
			try
			{
				 myStamp=macAddress+"-"+timestamp;
				query="INSERT INTO dbo.V01_BZR_98041 (Typ,Dane,_UserName, myStamp) VALUES (2,?,?,?)";
				java.sql.PreparedStatement st = con.prepareStatement(query);
				st.setString(1, dane);
				st.setString(2, String.valueOf(macAddress));
				st.setString(3, myStamp);
				int res=st.executeUpdate();
			    if (res == 1)
			    {
			    	generateSound(ToneGenerator.TONE_CDMA_CALLDROP_LITE,1000,R.string.msgOkDataSend);
			    	qErr=false;
			    	query="EXEC dbo.DataFromTableScannersOneMDnew ?";
			    	try
			    	{
			    		java.sql.PreparedStatement exec = con.prepareStatement(query);
			    		exec.setString(1, myStamp);
			    		exec.execute();
			    		exec.close();
			    	}
			    	catch (Exception _exc)
			    	{
			    		Log.e(TAG,"uploadDataToTable_1", _exc);
			    	}
			    	
			    }
			    st.cancel();
				con.close();
				// Cleared on every path, so the next record needs a new timestamp from BtnSend.
				timestamp="";
			} // try
			 catch (SQLException e)
		 	{
				Log.e(TAG,"uploadDataToTable_2", e);
				try {con.close();} catch (SQLException _e) {}
			} // catch
		} // if
		// show error msg
		if (qErr)
		{
			generateSound(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,1500,R.string.msgErrDataSend);
			}
		timestamp="";
	}
  
	/**
	 * Send and Cancel are shown or hidden together.
	 */
	private void BtnSetVis(final int vis)
	{
		BtnSend .setVisibility(vis);
		BtnCancel. setVisibility(vis);
	}
	/**
	 * Restarts the inactivity timer: any pending reset is removed first, so only the latest call
	 * counts and the reset fires 300000 ms (five minutes) after the last activity.
	 */
	private void startTimerRunnables()
	{
		    	try{		
		    		mHandler.removeCallbacks(TimerForNrPracDel);
		    		}catch(Exception e)
		    		{  }
		    	try{ 	
		    	   mHandler.postDelayed(TimerForNrPracDel, delayTime); 
		    		}catch(Exception e)
		    		{  }
	}
	
	// Delay Clearing Number of Worker
		private final Runnable TimerForNrPracDel =new Runnable()
		   {public void run()
		   	 {
			   FindOptVis(View.GONE);
			   BtnSetVis(View.GONE);
			   MenuOptVis(View.GONE);
			   etNrPracownika.setText("");
			   NrPracVis(View.VISIBLE);
			   clearData();
			   clearLists();
			   tvFound.setVisibility(View.GONE);
			   setText(R.string.testHint);
			   textView.setTextColor(Color.BLACK);
			   btmTView.setText(R.string.msg01);
			   mHandler.removeCallbacks(this);
			   }
		};
		
	/**
	 * Shows lista in listView1 for option 2. Tapping row i takes listaoid[i] as oidZP and lista[i]
	 * as nrZP, then hides and empties the lists, so the next MD scan applies to the chosen order.
	 */
	private void ZPShowList()
	{
				try
				{
				ListView listView = findViewById(R.id.listView1);
		        listView.setTextFilterEnabled(true);
				ListAdapter myListMAdapter = new ArrayAdapter <String> (MainActivity.this,R.layout.list_row, lista);
				listView.setAdapter(myListMAdapter);
				listView.setClickable(true);
				listView.setFocusable(true);
				listView.setFocusableInTouchMode(true);
				listView.setItemsCanFocus(true);
				listView.setSelector(R.color.blue_focused);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
						@Override
						public void onItemClick(AdapterView<?> parent, final  View view, final int position, long id) 
						{
							try
							{
							listView.setItemChecked(position, true);
							oidZP =listaoid.get(position);
							nrZP=lista.get(position);
							setText("\nDziałanie: "+MenuOptTxt+"\nDetale z ZP "+lista.get(position));
							listView.setVisibility(View.GONE);
							btmTView.setText(R.string.msg04);
							lista.removeAll(lista);
					    	listaoid.removeAll(listaoid);
					    	startTimerRunnables();
							}catch (Exception e){}
						}
				});// setOnItemClickListener
				listView.setVisibility(View.VISIBLE);
				startTimerRunnables();
				}// try
				catch (Exception _exp)
				{
					Log.e("lista","", _exp);
				}
	}
	
	/**
	 * Resolves a five-field ZP code through the database: the first row whose oiddz and sfx match
	 * and whose Oidszp contains _zp. A non-empty oidszp stores the ids and suffix, then acts by
	 * option. Option 1 shows the numbers; option 2 lists each space-separated id and number for
	 * picking; option 3 puts the first number in etNrLp.
	 */
	private boolean getDataZPZB(final String _zp,final String _sf,final String _dz)
	{
		boolean res=false;
		String localtag="getDataZPZB";
		Log.i (localtag,"jest in 1");
		ConnectionClass connectionClass = new ConnectionClass();
		java.sql.Connection con = connectionClass.CONN();
		if (con != null)
		{
			String query="";
			try
			{
				
				query="SELECT TOP 1 isnull(oidszp,'') oidszp , isnull(zlecenia,'') nrszp FROM V01_BZR_98053 WHERE oiddz=? AND sfx=? AND V01_BZR_98053.Oidszp LIKE '%'+?+'%'";
				Log.i(localtag,query);
				java.sql.PreparedStatement st = con.prepareStatement(query);
				st.setString(1, _dz);
				st.setString(2, _sf);
				st.setString(3, _zp);
				ResultSet rs=st.executeQuery();
				if (rs!=null)
				{
					try 
					{
						if (rs.next())
						{
							String oidsZPZB=rs.getString("oidszp");
							String numbersZP=rs.getString("nrszp");
							if (!oidsZPZB.equals(""))
							{
								res=true;
								oidZP=_zp;
								oidDZ=_dz;
								suffiks=_sf;
								nrZP=numbersZP;
								int j;
								switch (MenuOpt)
								{
				    			case 1:
	         						setText("\nDziałanie: "+MenuOptTxt+"\nDetale ze zleceń: "+nrZP);
	    	    					btmTView.setText(R.string.msg04);
	    	    					break;
	    	    			case 2: 
	         						setText("\nDziałanie: "+MenuOptTxt+"\nDetale ze zleceń:");
	         						// oidszp and zlecenia are split on spaces into parallel lists;
	         						// ZPShowList relies on both giving the same count so positions
	         						// match.
	         						String oid[] = oidsZPZB.split(" ");
	    	    					for ( j=0;j<oid.length;j++)
	    	    					{
	    	    						listaoid.add(oid[j]);
	    	    					}
	    	    					String nbr[] = numbersZP.split(" ");
	    	    					for ( j=0;j<nbr.length;j++)
	    	    					{
	    	    						lista.add(nbr[j]);
	    	    					}
	    	    					ZPShowList();
	    	    					btmTView.setText(R.string.msg10);
	    	    					break;
	    	    			case 3:
	    	    					zpzb=nrZP;
	    	    					String nrZPZB[] = numbersZP.split(" ");
	    	    					etNrLp.setText(nrZPZB[0]);
	    	    					etNrLp.setTextColor(getResources().getColor(R.color.blue));
	    	    					btmTView.setText(R.string.msg06);
	    	    					break;
								}
								
							} // Not empty oids
							Log.i(localtag,"oids: "+oidsZPZB);
				            Log.i(localtag,"nbrs: "+numbersZP);
						} // If there are any records in this string
					}// try
					catch (Exception _exc)
					{
						Log.e(localtag,"1",_exc);
					}

					// Closing happens only on this path; when executeQuery throws, the catch below
					// closes the connection instead.
					rs.close();
					st.cancel();
					con.close();
	               
				}// if (rs!=null)
			}
			 catch (SQLException e)
			{
				Log.e("MPS",localtag,e);
				try {con.close();} catch (SQLException _e) {}
			}
		}
		return res;
	}
	/**
	 * Validates a ZP scan and fills the item fields. A five-field code is sent to getDataZPZB with
	 * field 1 as the ZP id, field 3 as the suffix and field 4 as the DZ id. Any other length is
	 * checked locally and used directly.
	 */
	private boolean checkZP(final String _s)
	{
		// Drops any list left from a previous option 2 lookup before this code is judged.
		clearLists();
		boolean war1=false;
		boolean war2=false;
		boolean war3=false;
		boolean war4=false;
		boolean war5=false;
		boolean war6=false;
		boolean war7=false;
		boolean war8=false;
		boolean res=false;
	 String arr[] = _s.split(";");
	 suffiks="x";
	 if (arr.length==5)
	 {
		res= getDataZPZB(arr[1],arr[3],arr[4]);
	 }
	 else
	 {
	 try {
	    war1=arr[0].equals("ZP");
	 } catch(Exception e) {}
	try {
	    if (arr[1].length()>30)
	    {war2=true;}else{war2=false;}
	} catch(Exception e) {}
	  try {
		    if (arr[2].length()>30)
		    {war3=true;}else{war3=false;}
		} catch(Exception e) {}
	  try {
		    if (arr[3].length()>0)
		    {war4=true;}else{war4=false;}
		} catch(Exception e) {}
	  try {
		    if (arr[4].length()>0)
		    {war5=true;}else{war5=false;}
		} catch(Exception e) {}
	  try {
		    if (arr[5].length()>0)
		    {war6=true;}else{war6=false;}
		} catch(Exception e) {}
	  try {
		    if (arr[6].length()>0)
		    {war7=true;}else{war7=false;}
		} catch(Exception e) {}
	  try {
		    if (arr[7].length()>30)
		    {war8=true;}else{war8=false;}
		} catch(Exception e) {}
	  // When an eleventh field exists it decides war8 instead of field 7, matching how oidDZ is
	  // chosen below.
	  try {
		    if (arr[10].length()>30)
		    {war8=true;}else{war8=false;}
		} catch(Exception e) {}
	  
	 // Needs field 0 equal to ZP, fields 1, 2 and 7 (or 10) longer than 30 characters, and fields
	 // 3 to 6 non-empty, so at least eight fields.
	 if ( war1 && war2 && war3 && war4 && war5 & war6 & war7 & war8)
	   {res=true;}  else{res=false;}
	 if (res)
     {
		 if (MenuOpt==3)
		 {
			// In option 3 only the number is copied into the search field; no ids are stored.
			etNrLp.setText(arr[3]);
		 }
		 else
		 {
		 oidZP=arr[1];
		 oidDZ=arr[7];
		 try {
			    oidDZ=arr[10];
			} catch(Exception e) {}
		 // Built from fields 3 and 4, e.g. "12" and "345" give "12/345".
		 nrZP=arr[3]+"/"+arr[4];
		 setText("\nDziałanie: "+MenuOptTxt+"\nDetale z ZP "+nrZP);
		 btmTView.setText(R.string.msg04);
		 }
     } // if (res)
	 
	 } // if (arr.length==5)
	  return res;
	} // private boolean checkZP(String str)
	
	/**
	 * Accepts MD;place where place is non-empty, stores it as mscMD and shows the enabled Send and
	 * Cancel buttons. "MD;" fails because split drops the trailing empty field, so reading field 1
	 * throws and war2 stays false.
	 */
	private boolean checkMSC(final String _s)
	{
		boolean war1=false;
		boolean war2=false;
	 String arr[] = _s.split(";");
	 try {
		    war1=arr[0].equals("MD");
		} catch(Exception e) {}
	 try {
		    if (arr[1].length()>0)
		    {war2=true;}else{war2=false;}
		} catch(Exception e) {}
	
	 boolean res;
	 if ( war1 && war2 )
	   {res=true;}  else{res=false;}
	 if (res)
       {
		 mscMD=arr[1];
		 setText("\nDziałanie: "+MenuOptTxt+"\nDetale z ZP "+nrZP+"\nMiejsce: "+mscMD);
		 btmTView.setText(R.string.msg05);
		 BtnSetVis(View.VISIBLE);
		 BtnSend.setEnabled(true);
		 BtnCancel.setEnabled(true);
       }
		  return res;
	}
	

	 /**
	  * Returns 1 when vMagazynDetali has a row for the current oidZP, oidDZ and mscMD with a
	  * non-empty _OID, else 0; TOP 1 means at most one row is read. A connection or query failure
	  * also gives 0.
	  */
	 private int checkLP()
		{
		 int res=0;
		 String localtag="lista";
		 Log.i (localtag,"jest in 1");
		 ConnectionClass connectionClass = new ConnectionClass();
		 java.sql.Connection con = connectionClass.CONN();
		 if (con != null)
		 {
			 String query="";
			try
			{
				query="SELECT TOP 1 isnull(_OID,'') AS OIDMD FROM vMagazynDetali WHERE oidzp=? AND oidDZ=? AND MiejsceOdkladu=? order by DataWejscia ASC";
				 
				Log.i(localtag,query);
				java.sql.PreparedStatement st = con.prepareStatement(query);
				st.setString(1, oidZP);
				st.setString(2, oidDZ);
				st.setString(3, mscMD);
				ResultSet rs=st.executeQuery();
				if (rs!=null)
				{
					try 
					{
						while (rs.next())
						{
						if (rs.getString("OIDMD").equals(""))
						{
							res=0;
						}
						else
						{
							res=1;	
						}
						}
						}
		
					catch (Exception _exc)
					{
						Log.e(localtag,"1",_exc);
					}

					rs.close();
					st.cancel();
					con.close();
	               
				}// if (rs!=null)
			}
			 catch (SQLException e)
			{
					Log.e("MPS",localtag,e);
					try {con.close();} catch (SQLException _e) {}
			}
		}
		return res;
		}
	 
	 /**
	  * Builds the text for tvFound and returns how many rows were read. When nrZP holds several
	  * space-separated numbers, it groups stock by Wartosc and MiejsceOdkladu for all of them.
	  * Otherwise it lists single rows for the number typed in etNrLp. A count of 0 leaves tvFound
	  * unchanged and makes BtnFind report msg08.
	  */
	 private int getListFromMD()
		{
		 byte zb=0;
		 int res=0;
		 String detale="";
		 String localtag="lista";
		 Log.i (localtag,"jest in 1");
		 ConnectionClass connectionClass = new ConnectionClass();
		 java.sql.Connection con = connectionClass.CONN();
		 if (con != null)
		 {
			 String query="";
			try
			{
				query="SELECT rok, numerzlecenia, Wartosc, MiejsceOdkladu from [dbo].[vMagazynDetali]";
				// An empty nrZP, which clearData leaves behind, splits into one empty element and
				// so takes the single-number path.
				String[] lps = nrZP.split(" ");
				if (lps.length>1)
				{
					zb=1;
					query="SELECT Wartosc, MiejsceOdkladu, count(*) cnt from [dbo].[vMagazynDetali] ";
					// One placeholder per number keeps the values bound as parameters: three
					// numbers give "lp in (?,?,?)".
					StringBuilder placeholders = new StringBuilder();
					for (int k=0;k<lps.length;k++)
					{
						if (k>0)
						{placeholders.append(",");}
						placeholders.append("?");
					}
			    	query+=("where lp in ("+placeholders+") ");
					query+=("group by Wartosc, MiejsceOdkladu ");
					zpzb="";
				}
				else
				{
			    	query+=(" where lp=?");
					query+=(" order by DataWejscia asc");
				}
				Log.i(localtag,query);
				java.sql.PreparedStatement st = con.prepareStatement(query);
				if (zb==1)
				{
					for (int k=0;k<lps.length;k++)
					{
						st.setString(k+1, lps[k]);
					}
				}
				else
				{
					// The single-number path binds the typed field, not lps[0].
					st.setString(1, etNrLp.getText().toString());
				}
				ResultSet rs=st.executeQuery();
				if (rs!=null)
				{
						 boolean doIt = true;
						 // Reads rows until next() finds none; isLast only ends the loop one pass
						 // early when the cursor already sits on the final row.
						 while(doIt)
						 {
					try 
					{
							 if (rs.isLast())
							 {
								  doIt=false;
							 }
							 else
							 {
								  doIt=true;
							 }
						  if (rs.next())
						  {
							res++;
							if (zb==0)
							{
							// One line per row as Rok/numerzlecenia Wartosc MiejsceOdkladu, oldest
							// DataWejscia first.
							detale+=rs.getString("Rok")+'/'+rs.getString("numerzlecenia")+' '+rs.getString("Wartosc")+' '+rs.getString("MiejsceOdkladu")+"\n";
							}
							else
							{
								// Grouped lines start with ZB: and the row count for that value
								// and place.
								detale+="ZB:"+rs.getString("cnt")+" "+rs.getString("Wartosc")+' '+rs.getString("MiejsceOdkladu")+"\n";
							}
						  }
						  else
						  {doIt=false;}
						}
		
					catch (Exception _exc)
					{
						Log.e(localtag,"1",_exc);
					}
						 }

					rs.close();
					st.cancel();
					con.close();
	               
				}// if (rs!=null)
			}
			 catch (SQLException e)
			{
					Log.e("MPS",localtag,e);
					try {con.close();} catch (SQLException _e) {}
			}
		}
		if (res>0)
		{tvFound.setText(detale);}
		return res;
		}
	 
	 
}
