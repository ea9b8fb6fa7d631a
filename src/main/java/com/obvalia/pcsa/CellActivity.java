/*
 * Shows a lock-style screen that limits the phone to up to nine whitelisted numbers, an emergency
 * dial button and optional navigation and exemption actions, all driven by the UserConfiguration
 * held by UserConfigurationManager. onCreate builds the UI, starts a looper thread for
 * mKeysHandler, gets the window and activity manager binders, and either starts CellService or
 * reuses the running one. Configuration updates come in through a listener that onCreate registers
 * and onDestroy removes. Other code reaches the live instance through the static mActivity and the
 * static sendMessage methods, which queue events on mEventsHandler. The static flags on
 * CellService (blockingMode, installing, serviceFlag, mAllowedUninstall) decide when the task is
 * moved to the back, and startResumeAdmin and onActivityResult together ask again for device-admin
 * rights while the user declines and the service is running.
 */
package com.obvalia.pcsa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvalia.pcsa.managers.UserConfigurationManager;
import com.obvalia.pcsa.network.models.UserConfiguration;
import com.obvalia.pcsa.network.models.WhiteNumber;
import com.obvalia.pcsa.tasks.GetResumeThread;
import com.obvalia.pcsa.tasks.GetResumeThreadAdmin;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;
import com.obvalia.pcsa.view.PhoneActivity;
import com.obvalia.pcsa.view.dialog.AlertDialogFragment;
import com.obvalia.pcsa.view.dialog.ExcemptionDialog;
import com.obvalia.pcsa.view.dialog.ProgressDialogFragment;
import com.obvalia.pcsa.widget.WhiteListButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity of the CELL Blocking application.
 */
public class CellActivity extends FragmentActivity {
    /**
     * checkInputIntent forwards to PhoneActivity only when the intent carries this action together
     * with an "action" extra equal to SHOW_ACTION1.
     */
    public static final String CELL_ACTIVITY_START_ACTION = "com.obvalia.pcsa.START_ACTION";
    /**
     * getRecentTasks uses this as the intent action when it relaunches, and destroyApplication
     * uses it as the class name passed to finishOtherInstances.
     */
    public static final String CELL_ACTIVITY_NAME = "com.obvalia.pcsa.CellActivity";
	/**
	 * Bound to the background looper thread that onCreate starts, and stays null until that thread
	 * runs; runHandler posts only when it is non-null, and destroyApplication quits its looper and
	 * sets it back to null.
	 */
	static Handler mKeysHandler = null;
	Context mContext;
    /**
     * The live instance, set in onCreate and cleared in onDestroy and destroyApplication;
     * isActivity and both static sendMessage methods return false while it is null.
     */
    private static CellActivity mActivity;
    /**
     * Hidden-API activity manager proxy built from the ServiceManager binder; getRecentTasks and
     * destroyApplication call through it.
     */
    public static IActivityManager mIActivityManager;
	private static final String LOG_TAG = CellActivity.class.getSimpleName();
	// Variables
	Intent mServiceIntent;
	static IWindowManager mIWindowManager = null;
	IBinder mIBinder = null;
	/**
	 * Set true in onResume and false in onPause, onStop and onDestroy; showAlertDialog shows
	 * nothing while it is false. Being volatile makes writes from the main thread visible to
	 * readers on other threads.
	 */
	public volatile boolean isVisible = false;
	public volatile boolean isScreenOn = true;
	/**
	 * Values for Message.what; mEventsHandler has a case for SEND_TASK_TO_BACKGROUND,
	 * START_RESUME_THREAD and START_RESUME_ADMIN.
	 */
	static final public int EVENT_SEND_TASK_TO_BACKGROUND = 7001;
	static final public int EVENT_SEND_TASK_TO_FOREGROUD = 7002;
	static final public int EVENT_START_RESUME_THREAD = 7006;
	static final public int EVENT_START_RESUME_ADMIN = 7007;
	/**
	 * onActivityResult matches this request code to recognise the result of the device-admin
	 * prompt.
	 */
	static final int ACTIVATION_REQUEST = 47; // identifies our request id
	/**
	 * Makes sure only one admin prompt is open at a time: it is set just before
	 * startActivityForResult and cleared when that result comes back.
	 */
	private boolean mStartActivityForResult = false;
	private ViewGroup mNavigationLay;
	private ViewGroup mExemptionLay;
	private ViewGroup mButtonsLay;
	private View mNavigationExemptionDevider;
	/**
	 * Looked up only in landscape, so it stays null in portrait; setUIByUserConfig checks for null
	 * before using it.
	 */
	private View mExemptionEmergencyDevider;
	/**
	 * initWhiteListButtons fills this in layout order, and button i shows whitelist entry i.
	 */
	private final List<WhiteListButton> mWhiteListButtons = new ArrayList<>();
	private final Container mContainer = Container.getInstance();
	/**
	 * Both helpers are taken from the Container singleton once, when the activity is constructed.
	 */
	private final ApplicationsHelper mApplicationsHelper = mContainer.getApplicationsHelper();

	@Override
	protected void onNewIntent(Intent intent) {
		LogCell.DebugMessage(intent.toString());
		// An intent delivered to the running instance gets the same PhoneActivity forwarding check
		// that onCreate applies to its launch intent.
		checkInputIntent(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogCell.DebugMessage(LOG_TAG, "onCreate()");
		checkInputIntent(getIntent());
		// Without Play Services the activity shows a toast and finishes before any layout, thread,
		// service or listener setup happens.
		if (!mContainer.getGcmHelper().isPlayServicesAvailable()) {
			Toast.makeText(getApplicationContext(), getString(R.string.app_name) + ": " + getString(R.string.toast_enable_gcm), Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Background looper thread for the keys handler
			try {
				// The thread exists only to host mKeysHandler. Looper.prepare must run before new
				// Handler() on this thread, and loop blocks until onDestroy or destroyApplication
				// quits it.
				Thread t = new Thread() {
					public void run() {
						Looper.prepare();
						mKeysHandler = new Handler();
						Looper.loop();
					}
				};
				t.start();
			} catch (Exception ez) {
				LogCell.LogException(LOG_TAG, ez);
			}
			setContentView(R.layout.activity_block);
			// Has to run after setContentView because it calls findViewById, and before
			// setUIByUserConfig, which iterates the filled list.
			initWhiteListButtons();
			mNavigationLay = (ViewGroup) findViewById(R.id.navigation_lay);
			mExemptionLay = (ViewGroup) findViewById(R.id.exemption_lay);
			mButtonsLay = (ViewGroup) findViewById(R.id.buttons_lay);
			mNavigationExemptionDevider = findViewById(R.id.navigation_exemption_devider);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mExemptionEmergencyDevider = findViewById(R.id.exemption_emergency_devider);
			}
			findViewById(R.id.emergency_btn).setOnClickListener(onClickListener);
			mNavigationLay.setOnClickListener(onClickListener);
			mExemptionLay.setOnClickListener(onClickListener);
			// Relies on the layouts and dividers looked up just above; running it earlier would
			// dereference null views.
			setUIByUserConfig();


			mContext = this;
			mActivity = this;
			// The window manager is taken straight from ServiceManager; runHandler and
			// destroyApplication use it for their keyguard calls.
			mIWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
			try {
				// Obtain the activity manager
				mIBinder = ServiceManager.getService(Context.ACTIVITY_SERVICE);
				mIActivityManager = ActivityManagerNative.asInterface(mIBinder);
				try {
					findViewById(R.id.widget36).setVisibility(View.INVISIBLE);
				} catch (Exception ez) {
					LogCell.LogException(LOG_TAG, ez);
				}
				// Posts the keyguard re-enable to the keys thread. If that thread has not yet
				// assigned mKeysHandler, nothing is posted.
				runHandler();
			} catch (Exception e) {
				LogCell.LogException(LOG_TAG, e);
			}

			// See if we're already running the service
			if (CellService.service == null && !CellService.serviceFlag) {
				// We need to start the service
				CellService.serviceFlag = true;
				// serviceFlag is set before startService, so a later onCreate that runs before
				// CellService.service is assigned does not start the service a second time.
				mServiceIntent = new Intent(this, CellService.class);
				startService(mServiceIntent);
			} else {
				// We're already running
				if (CellService.receiverFlag == false) {
					// The service is not restarted,
					// so the broadcast receivers are registered here
					if (CellService.blockingMode == 1) {
						// The service is already running but its receivers are not registered;
						// they are registered here only when blockingMode is 1.
						CellService.service.registerBroadcasts();
					}
				}
			}

            // Added only on the Play Services path and removed in onDestroy.
            Container.getInstance().getUserConfigManager().addUCListener(userConfigUpdateListener);
		}
	}


    /**
     * Reapplies the whole UI each time the manager reports a new configuration; a null
     * configuration clears and disables every button.
     */
    private final UserConfigurationManager.UserConfigurationUpdatedListener userConfigUpdateListener = new UserConfigurationManager.UserConfigurationUpdatedListener() {
        @Override
        public void onConfigurationUpdated(UserConfiguration userConfiguration) {
            LogCell.DebugMessage(LOG_TAG, "listener called");
            setUIByUserConfig(userConfiguration);
        }
    };


	/**
	 * There are exactly nine buttons. Whitelist entries past the ninth are never shown, and with
	 * fewer entries the remaining buttons are cleared and disabled.
	 */
	private void initWhiteListButtons() {
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_1));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_2));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_3));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_4));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_5));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_6));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_7));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_8));
		mWhiteListButtons.add((WhiteListButton) findViewById(R.id.wl_number_9));
		for (WhiteListButton whiteListButton : mWhiteListButtons) {
			whiteListButton.setOnClickListener(onClickListener);
		}
	}


	/**
	 * Starts PhoneActivity from the Container's context, which is why FLAG_ACTIVITY_NEW_TASK is
	 * added: startActivity from a non-activity context requires it.
	 */
	private void checkInputIntent(Intent intent) {
		String action = intent.getAction();
		if (StringUtils.isNotEmpty(action) && action.equals(CELL_ACTIVITY_START_ACTION)) {
			String extra = intent.getStringExtra("action");
			if (StringUtils.isNotEmpty(extra) && extra.equals("com.obvalia.pcsa.SHOW_ACTION1")) {
				Intent intentS = new Intent(this, PhoneActivity.class);
				intentS.setAction("com.obvalia.pcsa.SHOW_ACTION1");
				intentS.putExtra("action", "com.obvalia.pcsa.SHOW_ACTION1");
				intentS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Context ctx = Container.getInstance().getContext();
				ctx.startActivity(intentS);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogCell.DebugMessage(LOG_TAG, "CellActivity onStart()");
	}

	private void setUIByUserConfig() {
        UserConfigurationManager cellManager = Container.getInstance().getUserConfigManager();
        // May be null before any configuration is stored; the overload below handles null.
        UserConfiguration userConfig = cellManager.getUserConfig();

        setUIByUserConfig(userConfig);
    }

    private void setUIByUserConfig(UserConfiguration userConfiguration) {

        // In landscape, mButtonsLay stays visible even when both actions are off.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        changeWhiteListLayout(userConfiguration);

        boolean isNavigationEnabled = false;
        boolean isExemptionEnabled = false;
        // A null configuration leaves both actions off and empties every button.
        if (userConfiguration == null) {
            for (WhiteListButton phoneButton : mWhiteListButtons) {
                phoneButton.setTag(null);
                phoneButton.setTitle(getString(R.string.empty));
                phoneButton.setNumber("");
                phoneButton.setEnabled(false);
            }
        } else {
            List<WhiteNumber> whiteListNumbers = userConfiguration.getWhiteListNumbers();
            for (int i = 0; i < mWhiteListButtons.size(); i++) {
                WhiteListButton phoneButton = mWhiteListButtons.get(i);
                // Example: with three numbers, buttons 0 to 2 are filled and enabled and buttons 3
                // to 8 are cleared and disabled.
                if (i < whiteListNumbers.size()) {
                    WhiteNumber whiteListNumber = whiteListNumbers.get(i);
                    String phoneNumber = whiteListNumber.getPhoneNumber();
                    // onClick reads this tag to build the tel: URI, so a button with a null tag
                    // places no call.
                    phoneButton.setTag(phoneNumber);
                    phoneButton.setTitle(whiteListNumber.getTitle());
                    StringBuilder sb = new StringBuilder();
                    // Splits 3-3-rest, so "5551234567" is shown as "555-123-4567"; a number of fewer
                    // than six characters is shown as it is. The raw number stays in the tag for dialing.
                    if (phoneNumber.length() < 6) {
                        sb.append(phoneNumber);
                    } else {
                        sb.append(phoneNumber.substring(0, 3)).append("-").append(phoneNumber.substring(3, 6)).append("-").append(phoneNumber.substring(6));
                    }
                    phoneButton.setNumber(sb.toString());
                    phoneButton.setEnabled(true);
                } else {
                    phoneButton.setTag(null);
                    phoneButton.setTitle(getString(R.string.empty));
                    phoneButton.setNumber("");
                    phoneButton.setEnabled(false);
                }
            }
            isNavigationEnabled = userConfiguration.isAllowNavigetion();
            isExemptionEnabled = userConfiguration.isAllowRequestExemption();
        }

            // The divider between navigation and exemption is shown only when both are enabled.
            mNavigationExemptionDevider.setVisibility(isNavigationEnabled && isExemptionEnabled ? View.VISIBLE : View.GONE);
            mNavigationLay.setVisibility(isNavigationEnabled ? View.VISIBLE : View.GONE);
            mExemptionLay.setVisibility(isExemptionEnabled ? View.VISIBLE : View.GONE);

            if (mExemptionEmergencyDevider != null) {
                // Hidden only when both actions are off, so the emergency button then has no
                // divider beside it.
                mExemptionEmergencyDevider.setVisibility(!isExemptionEnabled && !isNavigationEnabled ? View.GONE : View.VISIBLE);
            }

            // Example: with both actions off, the bar is GONE in portrait but stays VISIBLE in
            // landscape.
            mButtonsLay.setVisibility(!isExemptionEnabled && !isNavigationEnabled && !isLandscape ? View.GONE : View.VISIBLE);

    }

    /**
     * Shows the list by default and switches to the empty placeholder when the configuration is
     * null or has zero numbers.
     */
    private void changeWhiteListLayout(UserConfiguration userConfiguration) {
        findViewById(R.id.white_list).setVisibility(View.VISIBLE);
        findViewById(R.id.white_list_empty).setVisibility(View.GONE);
        if (userConfiguration == null || userConfiguration.getWhiteListNumbers().size() == 0) {
            findViewById(R.id.white_list).setVisibility(View.GONE);
            findViewById(R.id.white_list_empty).setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		LogCell.DebugMessage("****************Resume called");
        startPhoneActivity();
		isVisible = true;
		// Blocking mode 0 or a missing service moves the task to the back; a missing service is
		// also restarted. With the service running in any other mode, the screen stays in front.
		if (CellService.service != null && CellService.blockingMode == 0) {
			sendToBackground();
		} else if (CellService.service == null) {
			sendToBackground();
			try {
				CellService.serviceFlag = true;
				mServiceIntent = new Intent(this, CellService.class);
				startService(mServiceIntent);
			} catch (Exception ez) {
				LogCell.LogException(LOG_TAG, ez);
			}
		} else {
			LogCell.DebugMessage("On resume called: ");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so dialogs posted through showAlertDialog are not shown while the activity
		// is paused.
		isVisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogCell.DebugMessage("*************Stop application");
		isVisible = false;


	}

    @Override
    protected void onDestroy() {
        LogCell.DebugMessage("*************Exit & Destroy Application");
        isVisible = false;
        Container.getInstance().getUserConfigManager().removeUCListener(userConfigUpdateListener);
        // From here on, the static sendMessage methods return false and queue nothing.
        mActivity = null;
        // The keys thread that onCreate started ends here; the next onCreate starts its own.
        if (mKeysHandler != null) {
            mKeysHandler.getLooper().quit();
        }
        super.onDestroy();
		finish();
    }

	/**
	 * Runs the keyguard re-enable on the keys thread rather than the caller's thread. It does
	 * nothing when mKeysHandler is null, and failures are only logged.
	 */
	public static void runHandler() {
		try {
			if (mKeysHandler != null) {
				mKeysHandler.post(new Runnable() {
					public void run() {
						if (mIWindowManager != null) {
							try {
								mIWindowManager.reenableKeyguard(ServiceManager.getService(Context.WINDOW_SERVICE));
							} catch (Exception e) {
								LogCell.LogException(LOG_TAG, e);
							}
						}
					}
				});
			}
		} catch (Exception e1) {
			LogCell.ErrorMessage("Run handler exception", LogCell.ErrorType.GENERAL_ERROR);
		}
	}

	/**
	 * The task stays in front during an admin install (installing true) unless mAllowedUninstall
	 * is set. Example: installing true and mAllowedUninstall false keeps the admin prompt visible.
	 */
	public void sendToBackground() {
		try {
			if (!CellService.installing || CellService.mAllowedUninstall)
				moveTaskToBack(true);
		} catch (Exception e) {
			LogCell.ErrorMessage("Send to background Exception: ", LogCell.ErrorType.GENERAL_ERROR);
			LogCell.LogException(LOG_TAG, e);
		}
	}

    /**
     * Acts only in blocking mode 0. A first-init flag of 0 opens PhoneActivity; otherwise the
     * stored phone number is shown in a toast, but only when it has exactly ten characters.
     */
    private void startPhoneActivity() {
        if (CellService.blockingMode == 0) {
            long firstInitFlag = Container.getInstance().getSharedPrefsManager().getFirstInitFlag();
            if (firstInitFlag == 0) {
                startActivity(new Intent(this, PhoneActivity.class));
            } else {
                final String phoneNumber = Container.getInstance().getSharedPrefsManager().getPhoneNumber();
                if (phoneNumber.length() == 10) {
                    Toast.makeText(getApplicationContext(), getString(R.string.phone_number) + " " + phoneNumber, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

	public void startResumeThread(int resumeThreadNum) {
		try {
			// The thread gets this activity so that its work can call back into it.
			GetResumeThread resumeThread = new GetResumeThread(resumeThreadNum, this);
			resumeThread.start();
		} catch (Exception e) {
			LogCell.LogException(LOG_TAG, e);
		}
	}

	/**
	 * Runs on the main thread, so the two waits are posted to mEventsHandler rather than slept: the
	 * prompt opens after two seconds and the resume thread starts one second later.
	 */
	public void startResumeAdmin(int resumeThreadNum) {
		try {
			// With no running service nothing is scheduled. Setting installing first stops
			// sendToBackground from hiding the admin prompt while it is up.
			if (CellService.service != null) {
				CellService.installing = true;
				CellService.policyLoops = CellService.UPDATE_FREQUENCY;
				mEventsHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							// Launch the activity to have the user enable our admin.
							Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, CellService.service.demoDeviceAdmin);
							intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.request_admin_rights_text));
							// If a prompt is already open, no second one is launched, but the
							// resume thread below is still scheduled.
							if (mStartActivityForResult == false) {
								mStartActivityForResult = true;
								startActivityForResult(intent, ACTIVATION_REQUEST);
							}
							mEventsHandler.postDelayed(new Runnable() {
								public void run() {
									// Always started with 0, one second after the prompt step.
									GetResumeThreadAdmin resumeThread = new GetResumeThreadAdmin(0, CellActivity.this);
									resumeThread.start();
								}
							}, 1000);
						} catch (Exception e) {
							LogCell.ErrorMessage("Failed to start admin service", LogCell.ErrorType.GENERAL_INFO);
						}
					}
				}, 2000);
			}
		} catch (Exception e) {
			LogCell.ErrorMessage("Failed to start admin service", LogCell.ErrorType.GENERAL_INFO);
		}
	}

	/**
	 * Clears installing, then launches the first launcher activity whose package matches ignoring
	 * case. When nothing matches, nothing is started.
	 */
	public void startApplication(String packageName) {
		try {
			CellService.installing = false;
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			List<ResolveInfo> mainApps = getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo info : mainApps) {
				if (info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
					launchComponent(info.activityInfo.packageName, info.activityInfo.name);
					return;
				}
			}
		} catch (Exception e) {
			LogCell.LogException(LOG_TAG, e);
		}
	}

	// Simple method for launching a specified component (application)
	private void launchComponent(String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		// setFlags replaces any earlier flags before REORDER_TO_FRONT is added, so the result
		// carries exactly NEW_TASK and REORDER_TO_FRONT.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}


	/**
	 * A taskID of 0 means this activity's own task; any other value replaces it. Example: -1 first
	 * relaunches CellActivity by its action and then still passes -1 to moveTaskToFront. A null
	 * mActivity throws here, and the exception is caught and logged.
	 */
	public void getRecentTasks(int taskID) {
		try {
			int appTaskID = mActivity.getTaskId();
			if (taskID != 0) {
				appTaskID = taskID;
				if (appTaskID == -1) {
					try {
						LogCell.ErrorMessage("Resume was -1 restarting mActivity", LogCell.ErrorType.GENERAL_ERROR);
						Intent intents = new Intent();
						intents.setAction(CellActivity.CELL_ACTIVITY_NAME);
						intents.addCategory(Intent.CATEGORY_DEFAULT);
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intents);
					} catch (Exception ez) {
						LogCell.LogException(LOG_TAG, ez);
					}
				}
			}
		    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
			mIActivityManager.enterSafeMode();
			// CellService.MoveTaskCount picks which moveTaskToFront signature is called: 2 gives
			// the two-argument form, 3 the three-argument form, and anything else the
			// single-argument form.
			if (CellService.MoveTaskCount == 2)
				mIActivityManager.moveTaskToFront(appTaskID, ActivityManager.MOVE_TASK_WITH_HOME);
			else if (CellService.MoveTaskCount == 3)
				mIActivityManager.moveTaskToFront(appTaskID, ActivityManager.MOVE_TASK_WITH_HOME, null);
			else
				mIActivityManager.moveTaskToFront(appTaskID);
		} catch (Exception e) {
			LogCell.e(LOG_TAG, "Exception in CellActivity getRecentTasks()", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTIVATION_REQUEST:
				// Cleared first so that a later startResumeAdmin can open the prompt again.
				mStartActivityForResult = false;

				if (resultCode == Activity.RESULT_OK) {
					LogCell.DebugMessage("Administration enabled!");
					CellService.installing = false;
					CellService.policyLoops = 0;
					sendToBackground();
				} else {
					// A declined prompt is requested again after the same delays; startResumeAdmin
					// does nothing if the service has stopped.
					startResumeAdmin(0);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				LogCell.DebugMessage("*********Clicked on home");
				return true;
			case KeyEvent.KEYCODE_BACK:
				if (CellService.blockingMode == 0) {
					sendToBackground();
				}
				return true;
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_MENU:
				return super.onKeyDown(keyCode, event);
			default:
				return false;
			}
		} catch (Exception e) {
			LogCell.LogException(LOG_TAG, e);
			return false;
		}
	}

	public void destroyApplication() {

		try {
			LogCell.DebugMessage("*************Destroy application");
			// Cleared first so that the next onCreate starts CellService again.
			CellService.serviceFlag = false;
			if (CellService.service != null) {
				LogCell.DebugMessage("We received a destroy application signal");
				CellService.service.destroyService();
			}
			if (mKeysHandler != null) {
				mKeysHandler.getLooper().quit();
			}
			// With the handler null, runHandler posts nothing until a new onCreate starts the keys
			// thread.
			mKeysHandler = null;
		    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			mIWindowManager.disableKeyguard(ServiceManager.getService(Context.WINDOW_SERVICE), "Keyguard Disabled"); //disable keyguard
			try {
				mIActivityManager.activityDestroyed(ServiceManager.getService("com.obvalia.pcsa"));
				mIActivityManager.finishOtherInstances(ServiceManager.getService("com.obvalia.pcsa"), new ComponentName("com.obvalia.pcsa", CELL_ACTIVITY_NAME));
			} catch (RemoteException e) {
				LogCell.LogException(LOG_TAG, e);
			}
            // Cleared before finish so the static sendMessage methods stop queueing events to this
            // instance.
            mActivity = null;
			// finish lets the system run onDestroy once, which removes the listener.
			finish();
		} catch (Exception e) {
			LogCell.LogException(LOG_TAG, e);
		}
	}
	
	public void enableScreenOrientationChanges(){
		// Lets the sensor rotate the screen freely again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public void disableScreenOrientationChanges(){
		// Locks the screen to its current orientation family; the sensor variants still allow the
		// 180-degree flip within that family.
		setRequestedOrientation(getScreenOrientation());
	}
	
	public int getScreenOrientation(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}
	
	public void showAlertDialog(final String title, final String message) {
		// Checked when the call is made, not when the posted runnable runs. new Handler() binds to
		// the calling thread's looper, so the caller must be on a looper thread.
		if (isVisible) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AlertDialogFragment.newInstance(title, message).show(getSupportFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            });
        }
	}
	
	public void showFDialog(final DialogFragment dialogFragment, final String dialogFragmentTag) {
			// Showing is deferred to the calling thread's looper instead of happening inside this
			// call.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					FragmentManager fm = getSupportFragmentManager();
					dialogFragment.show(fm, dialogFragmentTag);
				}
			});
	}
	
	
	static final String PROGRESS_DIALOG_TAG = "ProgressDialogTag";
	
	public void showProgressDialog(final String message) {
			new Handler().post(new Runnable() {					
				@Override
				public void run() {
					FragmentManager fm = getSupportFragmentManager();
					dismissFDialogByTag(PROGRESS_DIALOG_TAG);
					// Not cancelable, so it stays up until dismissProgressDialog or the next
					// showProgressDialog removes it by its tag.
					ProgressDialogFragment d = ProgressDialogFragment.newInstance(message);
					d.setCancelable(false);
					d.show(fm,PROGRESS_DIALOG_TAG);
				}
			});
	}
	
	public void showExemptionDialog() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				ExcemptionDialog exemptionDialog = ExcemptionDialog.newInstance();
                exemptionDialog.show(getSupportFragmentManager(), ExcemptionDialog.class.getSimpleName());
			}
		});
	}
	
	/**
	 * dismissAllowingStateLoss lets the dismissal go through even after the activity's state has
	 * been saved; a missing tag is ignored.
	 */
	private void dismissFDialogByTag(final String tag){
		new Handler().post(new Runnable() {				
			@Override
			public void run() {
				FragmentManager fm = getSupportFragmentManager();
				Fragment fdialog = fm.findFragmentByTag(tag);
				if(fdialog != null){
					DialogFragment d = (DialogFragment)fdialog;
					d.dismissAllowingStateLoss();
				}
			}
		});
	}
	
	public void dismissProgressDialog() {
		dismissFDialogByTag(PROGRESS_DIALOG_TAG);
	}

	public void dismissExemptionDialog() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					FragmentManager fm = getSupportFragmentManager();
					if (fm != null) {
						Fragment fdialog = fm.findFragmentByTag(ExcemptionDialog.class.getSimpleName());
						if (fdialog != null) {
								DialogFragment d = (DialogFragment) fdialog;
							d.dismissAllowingStateLoss();
						}
					}
				}
			});
	}


	/**
	 * Emergency opens the dialer at 911 with ACTION_DIAL and allows both callers and dialers. A
	 * whitelist button calls its tagged number directly with ACTION_CALL and allows only callers.
	 * A button with a null tag does nothing.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {


				case R.id.emergency_btn:
				case R.id.wl_number_1:
				case R.id.wl_number_2:
				case R.id.wl_number_3:
				case R.id.wl_number_4:
				case R.id.wl_number_5:
				case R.id.wl_number_6:
				case R.id.wl_number_7:
				case R.id.wl_number_8:
				case R.id.wl_number_9:
					String phoneNumber = null;
					Intent intent = new Intent();
					if (v.getId() == R.id.emergency_btn) {
						phoneNumber = "911";
						intent.setAction(Intent.ACTION_DIAL);
						mContainer.getApplicationsHelper().setCallersAllowed(true);
						mContainer.getApplicationsHelper().setDialersAllowed(true);
					} else if (v.getTag() != null) {
						phoneNumber = (String) v.getTag();
						mContainer.getApplicationsHelper().setCallersAllowed(true);
						intent.setAction(Intent.ACTION_CALL);
					}

					if (phoneNumber != null) {
						try {
							intent.setData(Uri.parse("tel:" + phoneNumber));
							startActivity(intent);
						} catch (Exception e) {
							LogCell.LogException(LOG_TAG, e);
						}
					}
					break;
				case R.id.navigation_lay:
					mApplicationsHelper.startMapApplication(CellActivity.this);
					break;
				case R.id.exemption_lay:
					// Play Services is checked again at click time; the exemption dialog opens
					// only when it is available.
					if (mContainer.getGcmHelper().isPlayServicesAvailable()) {
						showExemptionDialog();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_enable_gcm), Toast.LENGTH_SHORT).show();
					}
					break;

			}
		}
	};


	/*** Event Manager ***/
	public static boolean isActivity() {
		return mActivity != null;
	}

	/**
	 * Created as an instance field, so it binds to the thread that constructs the activity, and
	 * its events run on that thread.
	 */
	public Handler mEventsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_SEND_TASK_TO_BACKGROUND:
				sendToBackground();
				break;
			case EVENT_START_RESUME_THREAD:
				startResumeThread(msg.arg1);
				break;
			case EVENT_START_RESUME_ADMIN:
				startResumeAdmin(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Usable from any thread because Handler.sendMessage queues the message. Returns false when no
	 * instance is live.
	 */
	public static boolean sendMessage(Message msg) {
		if (isActivity())
			return (mActivity.mEventsHandler.sendMessage(msg));
		else
			return false;
	}

	public static boolean sendMessage(int event) {
		if (isActivity()) {
			// Only what is set, so arg1 stays 0 and the resume events receive 0.
			Message msg = new Message();
			msg.what = event;
			return mActivity.mEventsHandler.sendMessage(msg);
		}
		return false;
	}

}
