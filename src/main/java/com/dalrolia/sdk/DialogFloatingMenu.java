/*
 * Builds and runs a full-screen menu, made in code, that opens from a floating button. A
 * translucent overlay holds a white panel with a header, a four-item grid and an account-binding
 * bar, plus two hidden sub-panels: a web panel for the Event and Giftcode pages and an
 * account-details panel. The constructor sizes the panel with SwitchScreen, builds every view in
 * initDialog and its two helpers, and installs the tree as content; views find each other through
 * numeric ids. Taps reach onClick, which switches on view id, and onItemClick, which switches on
 * grid position. These show or hide sub-panels, open follow-up dialogs or start network checks,
 * and every exit here goes through closeDialog.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.FloatingItemObj;
import com.dalrolia.sdk.utils.APIGateway;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.GridAdapter;
import com.dalrolia.sdk.utils.MyWebView;
import com.dalrolia.sdk.utils.OtherService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is both the click listener for its buttons and the item listener for its grid, so one
 * onClick switch on view id serves every button registered with this.
 */
public class DialogFloatingMenu extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Used to build every view and to start activities; showAlert casts it to Activity, so that
	 * path needs an Activity context.
	 */
	private Context mContext;

	private RelativeLayout mDialog;

	/**
	 * Never called here; it is only handed on to DialogGetCode, DialogLinkID and DialogRecoveryAcc
	 * when this menu gives way to one of them.
	 */
	private DialogLoginID.OnLoginListener mListener = null;
	/**
	 * Notified once in closeDialog, then set to null so that later closes do not notify again.
	 */
	private FloatingView.FloatingCallbackListener floatingCallback = null;
	
	/**
	 * Pixel size of the white panel, set by SwitchScreen. It must be set before initDialog runs,
	 * because every width-bound layout param reads it at build time.
	 */
	private int dialogWidth;
	private int dialogHeight;
	
	private RelativeLayout mHeaderLayout = null;
	private TextView mLblName = null;
	private ImageView mAppIcon = null;
	private GridView mGridView = null;
	
	/**
	 * Adapter over arrItems; the grid shows one cell per list entry.
	 */
	private GridAdapter mGridAdapter = null;

	/**
	 * Bottom bar with id 5. The grid is bounded above it, so this view must stay in the layout
	 * even when it is hidden.
	 */
	private LinearLayout mLayoutLinkAcc = null;
	private LinearLayout mButtonLinkAcc = null;

	/**
	 * Web sub-panel, GONE until grid position 1 or 2 is tapped; hidden again by the back button
	 * with id 10.
	 */
	private RelativeLayout mLayoutWebDetail = null;
	private MyWebView mWebview = null;
	private LinearLayout mLayoutBackHome = null;
	private LinearLayout mButtonBackHome = null;
	
	/**
	 * Account sub-panel, GONE until grid position 0 is tapped; hidden again by the back button
	 * with id 11.
	 */
	private LinearLayout mLayoutTKDetail = null;
	
	/**
	 * Its visibility is set by the checkStatusSMS callback: shown when SmsStatus is 0, otherwise
	 * INVISIBLE.
	 */
	private ImageView btnActivePhone = null;
	private ImageView btnEditPass = null;
	
	/**
	 * Empty when built and filled later by the checkStatusSMS callback, either with a not-active
	 * notice or with a masked phone number.
	 */
	private TextView txtPhoneContent = null;
	private TextView txtPassContent = null;
	
	/**
	 * Each entry's index equals its grid position and its first constructor argument;
	 * onItemClick's switch depends on this order.
	 */
	private ArrayList<FloatingItemObj> arrItems = null;
	
	/**
	 * The order of steps matters: window features first, then sizing, then building the views,
	 * then the window layout. Each later step reads what the earlier one set.
	 */
	public DialogFloatingMenu(Context context, FloatingView.FloatingCallbackListener callBack, DialogLoginID.OnLoginListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		floatingCallback = callBack;
		// Must run before setContentView, which is called inside initDialog; Android rejects a
		// feature request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background and the translucent status flag leave the overlay colour
		// drawn by mDialog as the only tint.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// Fills dialogWidth and dialogHeight before initDialog reads them; if these lines were
		// swapped, every panel width would be 0.
		SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
		
		initDialog();

		// Makes the window full screen, so the overlay covers the whole display and a tap anywhere
		// outside the white panel reaches mDialog's close listener.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Turns off the system dim behind the dialog; the overlay drawable already shades the
		// screen.
		params.dimAmount = 0.0f;
		getWindow().setAttributes(params);

		// Back-key and outside-touch cancels are off, so the menu closes only through closeDialog,
		// which also notifies the floating callback.
		setCancelable(false);

	}
	
	/**
	 * Portrait, where width is less than height, takes the screen width minus 50dp; any other case
	 * takes half the width. Height is always the full screen height. For example, at density 3:
	 * 1080x1920 gives 1080-150=930, and 1920x1080 gives 960. Calling it after construction only
	 * changes the fields, because the views already built keep the sizes they were given.
	 */
	public void SwitchScreen(int sW, int sH){
		if (sW < sH){  
			dialogWidth = sW - GosuSDKUtils.pxFromDp(mContext, 50);
        }else{  
        	dialogWidth = sW/2;  
        }
		
		dialogHeight = sH;
	}
	
	/**
	 * Builds the whole view tree in one pass. Any exception in the try block still installs
	 * mDialog, so the overlay always appears and a tap on it closes the menu.
	 */
	private void initDialog(){
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		try{
	        mDialog = new RelativeLayout(mContext);
	        // A tap on the overlay, outside the white panel, closes the menu.
	        mDialog.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	closeDialog();
	            }
	        });
	        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        mDialog.setLayoutParams(mainParams);
	        
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.parseColor(GosuSDKConstant.color_overlay));
            // The same shape is used for both selector states, so pressing the overlay does not
            // change its look.
            mDialog.setBackground(CommonUtilities.makeDrawableSelector(shape, shape));
			
            // Each icon is looked up first as a classpath resource under /icons, then in assets,
            // then in R.drawable.
            Bitmap icClose = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_close.png"));
            if (icClose == null){
            	icClose = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_close.png"));
			}
            if (icClose == null){
            	icClose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_close);
			}

            Bitmap icLine = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
            if (icLine == null){
            	icLine = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_line.png"));
			}
            if (icLine == null){
            	icLine = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);
			}
            
            Bitmap icAppIc = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_gosu.png"));
            if (icAppIc == null){
            	icAppIc = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_gosu.png"));
			}
            if (icAppIc == null){
            	icAppIc = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_gosu);
			}
            
			// Only four items are added, with ids 0 to 3, so the grid has positions 0 to 3.
			arrItems = new ArrayList<FloatingItemObj>();

            Bitmap itIcSetting = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_setting.png"));
            if (itIcSetting == null){
            	itIcSetting = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_setting.png"));
			}
            if (itIcSetting == null){
            	itIcSetting = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_setting);
			}
			// checkLanguage() true picks the English label; otherwise the Vietnamese label is
			// used. All text in this class is chosen the same way.
			arrItems.add(new FloatingItemObj(0, GosuSDKUtils.checkLanguage()?"Account":"Tài khoản", itIcSetting, icLine, ""));
            
            Bitmap itIcEvent = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_new.png"));
            if (itIcEvent == null){
            	itIcEvent = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_new.png"));
			}
            if (itIcEvent == null){
            	itIcEvent = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_new);
			}
			arrItems.add(new FloatingItemObj(1, GosuSDKUtils.checkLanguage()?"Event":"Sự kiện", itIcEvent, icLine, ""));

            Bitmap itIcGift = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_gift.png"));
            if (itIcGift == null){
            	itIcGift = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_gift.png"));
			}
            if (itIcGift == null){
            	itIcGift = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_gift);
			}
			arrItems.add(new FloatingItemObj(2, "Giftcode", itIcGift, icLine, ""));

            Bitmap itIcFanpage = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_fanpage.png"));
            if (itIcFanpage == null){
            	itIcFanpage = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_fanpage.png"));
			}
            if (itIcFanpage == null){
            	itIcFanpage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_fanpage);
			}
			arrItems.add(new FloatingItemObj(3, "Fanpage", itIcFanpage, icLine, ""));

            Bitmap itIcPublic = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_public.png"));
            if (itIcPublic == null){
            	itIcPublic = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_public.png"));
			}
            if (itIcPublic == null){
            	itIcPublic = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_public);
			}

            Bitmap itIcVideo = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_video.png"));
            if (itIcVideo == null){
            	itIcVideo = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_video.png"));
			}
            if (itIcVideo == null){
            	itIcVideo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_video);
			}
			
			/* MAIN CONTENT */
			RelativeLayout mMainLayout = new RelativeLayout(mContext);
			// Sized from SwitchScreen and given no position rule, so the panel sits at the
			// top-left of the overlay.
			RelativeLayout.LayoutParams lpMainLayout = new RelativeLayout.LayoutParams(
					dialogWidth, dialogHeight);
			mMainLayout.setLayoutParams(lpMainLayout);
            mMainLayout.setBackgroundColor(Color.WHITE);
            // Clickable so that taps inside the panel are consumed here and never reach the
            // overlay's close listener.
            mMainLayout.setClickable(true);
            mMainLayout.setFocusable(true);
			
			mDialog.addView(mMainLayout);
			
			/* 0 HEADER LAYOUT*/
			int headerHeight = GosuSDKUtils.pxFromDp(mContext, 40.0f);
			int padding = GosuSDKUtils.pxFromDp(mContext, 10);
			mHeaderLayout = new RelativeLayout(mContext);
			// Ids 1 to 18 are used both by RelativeLayout rules, such as BELOW and ABOVE, and by
			// the id switch in onClick; changing one means updating both places.
			mHeaderLayout.setId(1);
			RelativeLayout.LayoutParams lpHeaderInfoLayout = new RelativeLayout.LayoutParams(
					dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHeaderInfoLayout.setMargins(padding, padding, padding, padding);
			lpHeaderInfoLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mHeaderLayout.setLayoutParams(lpHeaderInfoLayout);
			mMainLayout.addView(mHeaderLayout);
			
			mAppIcon = new ImageView(mContext);
			mAppIcon.setId(2);
			RelativeLayout.LayoutParams lpAppIcon = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
			lpAppIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpAppIcon.addRule(RelativeLayout.CENTER_VERTICAL);
			mAppIcon.setLayoutParams(lpAppIcon);
			mAppIcon.setImageDrawable(GosuSDKUtils.getGameIconDrawable(mContext));
			mHeaderLayout.addView(mAppIcon);
			
			mLblName = new TextView(mContext);
			RelativeLayout.LayoutParams lpLblName = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpLblName.setMargins(padding, 0, padding, 0);
			lpLblName.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
			lpLblName.addRule(RelativeLayout.CENTER_VERTICAL);
			mLblName.setLayoutParams(lpLblName);
			mLblName.setTextSize(17);
			mLblName.setTypeface(null, Typeface.NORMAL);
			mLblName.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
			String headerName;

			// A guest sees game_id followed by the play-now suffix for the chosen language; a
			// signed-in user sees the username.
			if (GosuSDKUtils.getFlagGuest(mContext)){
				headerName = GosuSDKConstant.game_id +
						(GosuSDKUtils.checkLanguage()?GosuSDKConstant.id_play_now_en:GosuSDKConstant.id_play_now_vi);
			}else{
				headerName = GosuSDKConstant.username;
			}
			mLblName.setText(headerName);
			mHeaderLayout.addView(mLblName);
			
			ImageView btnClose = new ImageView(mContext);
			btnClose.setId(3);
			RelativeLayout.LayoutParams lpbtnClose = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
			lpbtnClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnClose.setLayoutParams(lpbtnClose);
			// A quarter of the 40dp button on each side leaves a 20dp centre for the close icon.
			btnClose.setPadding(headerHeight/4, headerHeight/4, headerHeight/4, headerHeight/4);
			btnClose.setScaleType(ScaleType.CENTER);
	        btnClose.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, icClose),GosuSDKUtils.toDrawable(mContext, icClose)));
	        btnClose.setBackgroundColor(Color.TRANSPARENT);
	        // The click arrives in onClick as id 3 and closes the menu.
	        btnClose.setOnClickListener(this);
			mHeaderLayout.addView(btnClose);

			ImageView divider_0 = new ImageView(mContext);
			divider_0.setId(4);
			RelativeLayout.LayoutParams lpDivider_0 = new RelativeLayout.LayoutParams(dialogWidth, 1);
			// Places the divider under the header with id 1; the grid and the account panel both
			// anchor to this divider's id 4.
			lpDivider_0.addRule(RelativeLayout.BELOW, 1);
			divider_0.setLayoutParams(lpDivider_0);
			divider_0.setScaleType(ScaleType.FIT_XY);
			divider_0.setImageDrawable(GosuSDKUtils.toDrawable(mContext, icLine));
			mMainLayout.addView(divider_0);
            
            /*1 ACC LINK*/
			mLayoutLinkAcc = new LinearLayout(mContext);
			mLayoutLinkAcc.setId(5);
			RelativeLayout.LayoutParams llLayoutLinkAcc = new RelativeLayout.LayoutParams(
					dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pinned to the panel bottom, so the grid, which sits above id 5, fills the space
			// between the divider and this bar.
			llLayoutLinkAcc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutLinkAcc.setLayoutParams(llLayoutLinkAcc);
			mLayoutLinkAcc.setGravity(Gravity.CENTER);
			mLayoutLinkAcc.setOrientation(LinearLayout.VERTICAL);
            mLayoutLinkAcc.setBackgroundColor(Color.WHITE);
			mMainLayout.addView(mLayoutLinkAcc);
			
			ImageView divider_1 = new ImageView(mContext);
			RelativeLayout.LayoutParams lpDivider_1 = new RelativeLayout.LayoutParams(dialogWidth, GosuSDKUtils.pxFromDp(mContext, 1));
			divider_1.setLayoutParams(lpDivider_1);
			divider_1.setScaleType(ScaleType.FIT_XY);
			divider_1.setPadding(padding*2, 0, padding*2, 0);
			divider_1.setImageDrawable(GosuSDKUtils.toDrawable(mContext, icLine));
			mLayoutLinkAcc.addView(divider_1);

			// INVISIBLE rather than GONE, so non-guests still keep the bar's space and the grid's
			// ABOVE rule stays in place; the bar just shows blank white.
			if(!GosuSDKUtils.getFlagGuest(mContext)){
				mLayoutLinkAcc.setVisibility(View.INVISIBLE);
			}
			
			mButtonLinkAcc = new LinearLayout(mContext);
			mButtonLinkAcc.setId(6);
			RelativeLayout.LayoutParams lpButtonLinkAcc = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpButtonLinkAcc.addRule(RelativeLayout.CENTER_IN_PARENT);
			lpButtonLinkAcc.setMargins(padding, padding, padding, padding);
			mButtonLinkAcc.setLayoutParams(lpButtonLinkAcc);
			mButtonLinkAcc.setPadding(padding*2, padding, padding*2, padding);
			mButtonLinkAcc.setGravity(Gravity.CENTER);
			mButtonLinkAcc.setOrientation(LinearLayout.HORIZONTAL);
			// Id 6 makes onClick open DialogLinkID and close the menu.
			mButtonLinkAcc.setOnClickListener(this);
			mLayoutLinkAcc.addView(mButtonLinkAcc);
						
			ImageView iconLink = new ImageView(mContext);
			RelativeLayout.LayoutParams lpIconLink = new RelativeLayout.LayoutParams(headerHeight/2, headerHeight/2);
			iconLink.setLayoutParams(lpIconLink);
			iconLink.setImageBitmap(icAppIc);
			mButtonLinkAcc.addView(iconLink);
			
			TextView lblLinkID = new TextView(mContext);
			lblLinkID.setText(GosuSDKUtils.checkLanguage()?"Bind ID":"Liên kết tài khoản");
			RelativeLayout.LayoutParams lpLblLinkID = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lblLinkID.setLayoutParams(lpLblLinkID);
			lblLinkID.setTextColor(Color.BLACK);
			lblLinkID.setTextSize(17);
			lblLinkID.setPadding(padding, 0, 0, 0);
			mButtonLinkAcc.addView(lblLinkID);
			
			mGridView = new GridView(mContext);
			mGridView.setId(8);
			RelativeLayout.LayoutParams lpGridView = new RelativeLayout.LayoutParams(
					dialogWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The grid fills the vertical space between the header divider (id 4) and the link bar
			// (id 5).
			lpGridView.addRule(RelativeLayout.BELOW, 4);
			lpGridView.addRule(RelativeLayout.ABOVE, 5);
			mGridView.setLayoutParams(lpGridView);
			mGridView.setBackgroundColor(Color.WHITE);
			mGridView.setNumColumns(GridView.AUTO_FIT);
			// With dialogWidth 930 and a padding of 30px, the column width is (930-120)/3=270.
			// Three columns need 3*270+2*30=870px, which fits; four would need 1170, so AUTO_FIT
			// yields three, and stretching spreads the spare 60px among them.
			mGridView.setColumnWidth((dialogWidth -(padding*4))/3);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setHorizontalSpacing(padding);
			mGridView.setVerticalSpacing(padding);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mGridView.setOnItemClickListener(this);
			mMainLayout.addView(mGridView);
			
			mGridAdapter = new GridAdapter(mContext, arrItems);
			mGridView.setAdapter(mGridAdapter);
			// Tells the grid to draw the items that are already in the list.
			mGridAdapter.notifyDataSetChanged();
			
			//Add WebView Layout (shown for Event and Giftcode)
			initWebviewLayout(mMainLayout);
			

			//Add Account Detail Form Layout
			initTKDetailLayout(mMainLayout);
			

			// Installs the overlay as the dialog content; the catch branches below do the same so
			// the dialog never shows empty.
			setContentView(mDialog);
		}catch(IOException e){
			e.printStackTrace();
			// The overlay still shows, so a tap closes the menu and brings the button back.
			setContentView(mDialog);
		}catch(Exception e){
			e.printStackTrace();
			setContentView(mDialog);
		}
	}
	
	/**
	 * Builds the Event/Giftcode panel. It has no BELOW rule, so unlike the account panel it covers
	 * the whole white panel, including the header.
	 */
	private void initWebviewLayout(RelativeLayout mMainLayout) throws IOException{
		

        // The line and back icons are loaded again here, using the same three-step fallback as
        // initDialog: classpath /icons, then assets, then R.drawable.
        Bitmap icLine = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
        if (icLine == null){
        	icLine = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_line.png"));
		}
        if (icLine == null){
        	icLine = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);
		}
        
        Bitmap icBack1 = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_tk_back1.png"));
        if (icBack1 == null){
        	icBack1 = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_tk_back1.png"));
		}
        if (icBack1 == null){
        	icBack1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_back1);
		}
 		
		int headerHeight = GosuSDKUtils.pxFromDp(mContext, 40.0f);
		int padding = GosuSDKUtils.pxFromDp(mContext, 10);

		mLayoutWebDetail = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lpLayoutWebDetail = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutWebDetail.setLayoutParams(lpLayoutWebDetail);
		mLayoutWebDetail.setBackgroundColor(Color.WHITE);
		// Clickable so that taps on the visible panel do not fall through to the grid beneath it.
		mLayoutWebDetail.setClickable(true);
		mLayoutWebDetail.setFocusable(true);
		// Starts hidden; onItemClick shows it for the Event and Giftcode items.
		mLayoutWebDetail.setVisibility(View.GONE);
		mMainLayout.addView(mLayoutWebDetail);

		mLayoutBackHome = new LinearLayout(mContext);
		mLayoutBackHome.setId(9);
		RelativeLayout.LayoutParams llLayoutBackHome = new RelativeLayout.LayoutParams(
				dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The back bar (id 9) sits at the bottom of the web panel, and the web view is laid out
		// above it.
		llLayoutBackHome.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llLayoutBackHome.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutBackHome.setLayoutParams(llLayoutBackHome);
		mLayoutBackHome.setGravity(Gravity.CENTER);
		mLayoutBackHome.setOrientation(LinearLayout.VERTICAL);
		mLayoutBackHome.setBackgroundColor(Color.WHITE);
		mLayoutWebDetail.addView(mLayoutBackHome);

		ImageView divider_1 = new ImageView(mContext);
		RelativeLayout.LayoutParams lpDivider_1 = new RelativeLayout.LayoutParams(dialogWidth, GosuSDKUtils.pxFromDp(mContext, 1));
		divider_1.setLayoutParams(lpDivider_1);
		divider_1.setScaleType(ScaleType.FIT_XY);
		divider_1.setPadding(padding*2, 0, padding*2, 0);
		divider_1.setImageDrawable(GosuSDKUtils.toDrawable(mContext, icLine));
		mLayoutBackHome.addView(divider_1);
		
		mButtonBackHome = new LinearLayout(mContext);
		mButtonBackHome.setId(10);
		RelativeLayout.LayoutParams lpButtonBackHome = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpButtonBackHome.setMargins(padding, padding, padding, padding);
		mButtonBackHome.setLayoutParams(lpButtonBackHome);
		mButtonBackHome.setPadding(padding*3, padding, padding*3, padding);
		mButtonBackHome.setGravity(Gravity.CENTER);
		mButtonBackHome.setOrientation(LinearLayout.HORIZONTAL);
		// Id 10 makes onClick clear the web view and hide this panel.
		mButtonBackHome.setOnClickListener(this);
		mLayoutBackHome.addView(mButtonBackHome);
		
		ImageView iconBack1 = new ImageView(mContext);
		iconBack1.setImageBitmap(icBack1);
		iconBack1.setLayoutParams(new RelativeLayout.LayoutParams(headerHeight/2, headerHeight/2));
		mButtonBackHome.addView(iconBack1);
		
		TextView lblBack = new TextView(mContext);
		lblBack.setText(GosuSDKUtils.checkLanguage()?"Back":"Quay lại");
		RelativeLayout.LayoutParams lpLblBack = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lblBack.setLayoutParams(lpLblBack);
		lblBack.setTextColor(Color.BLACK);
		lblBack.setTextSize(17);
		lblBack.setPadding(padding, 0, 0, 0);
		mButtonBackHome.addView(lblBack);

		mWebview = new MyWebView(mContext);
		RelativeLayout.LayoutParams lpWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Keeps the page above the back bar so the bar does not cover the page's last lines.
		lpWebView.addRule(RelativeLayout.ABOVE, 9);
		mWebview.setLayoutParams(lpWebView);
		mWebview.setBackgroundColor(Color.WHITE);
		// JavaScript is enabled for the pages that are loaded here.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebview.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
			public void onScroll(int l, int t, int oldl, int oldt){
				// t is the new vertical offset. Scrolling down, for example from oldt 100 to t
				// 140, hides the back bar; scrolling up, to t 90, shows it. A horizontal-only
				// scroll leaves t equal to oldt, so it also shows the bar.
				if(t>oldt){
					mLayoutBackHome.setVisibility(View.GONE);
				}else{
					mLayoutBackHome.setVisibility(View.VISIBLE);
				}
			}
		});
		mLayoutWebDetail.addView(mWebview);
	}

	/**
	 * Builds the account panel as a vertical stack: an ID row, a phone row with an activate
	 * button, a password row with an edit button, and a back button. It also starts the SMS-status
	 * request that fills in the phone row.
	 */
	private void initTKDetailLayout(RelativeLayout mMainLayout) throws IOException{

        Bitmap icLine = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
        if (icLine == null){
        	icLine = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_fl_line.png"));
		}
        if (icLine == null){
        	icLine = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);
		}

        Bitmap icBack1 = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_tk_back1.png"));
        if (icBack1 == null){
        	icBack1 = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_tk_back1.png"));
		}
        if (icBack1 == null){
        	icBack1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_back1);
		}

        Bitmap icUser = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_tk_user.png"));
        if (icUser == null){
        	icUser = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_tk_user.png"));
		}
        if (icUser == null){
        	icUser = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_user);
		}
       
        Bitmap icPhone = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_tk_phone.png"));
        if (icPhone == null){
        	icPhone = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_tk_phone.png"));
		}
        if (icPhone == null){
        	icPhone = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_phone);
		}

        Bitmap icLock = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_tk_lock.png"));
        if (icLock == null){
        	icLock = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_tk_lock.png"));
		}
        if (icLock == null){
        	icLock = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_lock);
		}

        Bitmap icEdit = GosuSDKUtils.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_tk_edit.png"));
        if (icEdit == null){
			icEdit = GosuSDKUtils.decodeStream(GosuSDKUtils.openAsset(getContext(), "gss_ic_tk_edit.png"));
		}
        if (icEdit == null){
        	icEdit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_edit);
		}
 		
		int headerHeight = GosuSDKUtils.pxFromDp(mContext, 40.0f);
		int padding = GosuSDKUtils.pxFromDp(mContext, 10);

		mLayoutTKDetail = new LinearLayout(mContext);
		RelativeLayout.LayoutParams lpLayoutTKDetail = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Anchored below the header divider, so the header and its close button stay visible and
		// usable while this panel is open.
		lpLayoutTKDetail.addRule(RelativeLayout.BELOW,4);
		mLayoutTKDetail.setLayoutParams(lpLayoutTKDetail);
		mLayoutTKDetail.setBackgroundColor(Color.WHITE);
		mLayoutTKDetail.setClickable(true);
		mLayoutTKDetail.setFocusable(true);
		mLayoutTKDetail.setVisibility(View.GONE);
		mLayoutTKDetail.setOrientation(LinearLayout.VERTICAL);
		// Tablets get three times the phone padding, 30dp instead of 10dp on each side.
		mLayoutTKDetail.setDividerPadding(GosuSDKUtils.isTablet(mContext)?padding*3:padding);
		mLayoutTKDetail.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		if(GosuSDKUtils.isTablet(mContext)){
			mLayoutTKDetail.setPadding(padding*3, padding, padding*3, padding);
		}else{
			mLayoutTKDetail.setPadding(padding, padding, padding, padding);
		}
		mMainLayout.addView(mLayoutTKDetail);
		
		RelativeLayout tkLayoutInfo = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lpTKLayoutInfo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
		lpTKLayoutInfo.setMargins(padding, padding, padding, padding);
		tkLayoutInfo.setLayoutParams(lpTKLayoutInfo);
		tkLayoutInfo.setBackgroundColor(Color.WHITE);
		tkLayoutInfo.setPadding(0,padding,0,0);
		mLayoutTKDetail.addView(tkLayoutInfo);
		
		ImageView iconUser = new ImageView(mContext);
		// The back button at the end shares id 11. The two views sit in different parents, so no
		// layout rule mixes them up, and only the back button has a click listener, so onClick's
		// case 11 always means back.
		iconUser.setId(11);
		RelativeLayout.LayoutParams lpIconUser = new RelativeLayout.LayoutParams(headerHeight/2, headerHeight/2);
		lpIconUser.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpIconUser.addRule(RelativeLayout.CENTER_VERTICAL);
		iconUser.setLayoutParams(lpIconUser);
		iconUser.setImageBitmap(icUser);
		tkLayoutInfo.addView(iconUser);
		
		TextView lblTK_pre = new TextView(mContext);
		lblTK_pre.setId(12);
		lblTK_pre.setText(GosuSDKUtils.checkLanguage()?"ID":"Tài khoản");
		RelativeLayout.LayoutParams lpLblTK_pre = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLblTK_pre.addRule(RelativeLayout.RIGHT_OF, 11);
		lpLblTK_pre.setMargins(padding, 0, padding, 0);
		lblTK_pre.setLayoutParams(lpLblTK_pre);
		lblTK_pre.setTextColor(Color.BLACK);
		lblTK_pre.setTextSize(17);
		tkLayoutInfo.addView(lblTK_pre);
		
		TextView lblTK = new TextView(mContext);
		// Shows the same name as the header: the username for signed-in users, or game_id plus the
		// play-now suffix for guests.
		lblTK.setText(!GosuSDKUtils.getFlagGuest(mContext) ? GosuSDKConstant.username : (GosuSDKConstant.game_id+(GosuSDKUtils.checkLanguage()?GosuSDKConstant.id_play_now_en:GosuSDKConstant.id_play_now_vi)));
		RelativeLayout.LayoutParams lpLblTK = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLblTK.addRule(RelativeLayout.RIGHT_OF, 12);
		lblTK.setLayoutParams(lpLblTK);
		lblTK.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
		lblTK.setTextSize(17);
		tkLayoutInfo.addView(lblTK);

		ImageView divider_0 = new ImageView(mContext);
		RelativeLayout.LayoutParams lpDivider_0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(mContext, 1));
		lpDivider_0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider_0.setLayoutParams(lpDivider_0);
		divider_0.setScaleType(ScaleType.FIT_XY);
		divider_0.setImageBitmap(icLine);
		tkLayoutInfo.addView(divider_0);

		
		RelativeLayout tkLayoutPhoneInfo = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lpTkLayoutPhoneInfo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
		lpTkLayoutPhoneInfo.setMargins(padding, padding, padding, padding);
		tkLayoutPhoneInfo.setLayoutParams(lpTkLayoutPhoneInfo);
		tkLayoutPhoneInfo.setBackgroundColor(Color.WHITE);
		tkLayoutPhoneInfo.setPadding(0,0,0,0);
		mLayoutTKDetail.addView(tkLayoutPhoneInfo);

		ImageView iconPhone = new ImageView(mContext);
		iconPhone.setId(13);
		RelativeLayout.LayoutParams lpIconPhone = new RelativeLayout.LayoutParams(headerHeight/2, headerHeight/2);
		lpIconPhone.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpIconPhone.addRule(RelativeLayout.CENTER_VERTICAL);
		iconPhone.setLayoutParams(lpIconPhone);
		iconPhone.setImageBitmap(icPhone);
		tkLayoutPhoneInfo.addView(iconPhone);
		
		TextView lblPhone = new TextView(mContext);
		lblPhone.setId(14);
		lblPhone.setText(GosuSDKUtils.checkLanguage()?"Phonenumber":"Số điện thoại");
		RelativeLayout.LayoutParams lpLblPhone = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLblPhone.addRule(RelativeLayout.RIGHT_OF, 13);
		lpLblPhone.addRule(RelativeLayout.CENTER_VERTICAL);
		lpLblPhone.setMargins(padding, 0, padding, 0);
		lblPhone.setLayoutParams(lpLblPhone);
		lblPhone.setTextColor(Color.BLACK);
		lblPhone.setTextSize(17);
		tkLayoutPhoneInfo.addView(lblPhone);
		
		btnActivePhone = new ImageView(mContext);
		// Id 15 makes onClick open DialogGetCode, but only while SmsStatus is 0.
		btnActivePhone.setId(15);
		RelativeLayout.LayoutParams lpbtnActivePhone = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
		lpbtnActivePhone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpbtnActivePhone.addRule(RelativeLayout.CENTER_VERTICAL);
		btnActivePhone.setLayoutParams(lpbtnActivePhone);
		btnActivePhone.setBackgroundColor(Color.TRANSPARENT);
		btnActivePhone.setImageBitmap(icEdit);
		btnActivePhone.setScaleType(ScaleType.FIT_XY);
		btnActivePhone.setOnClickListener(this);
		tkLayoutPhoneInfo.addView(btnActivePhone);

		txtPhoneContent = new TextView(mContext);
		RelativeLayout.LayoutParams lpTxtPhoneContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The phone text fills the gap between the label (id 14) and the activate button (id 15).
		lpTxtPhoneContent.addRule(RelativeLayout.RIGHT_OF, 14);
		lpTxtPhoneContent.addRule(RelativeLayout.LEFT_OF, 15);
		lpTxtPhoneContent.addRule(RelativeLayout.CENTER_VERTICAL);
		txtPhoneContent.setLayoutParams(lpTxtPhoneContent);
		txtPhoneContent.setTextSize(17);
		tkLayoutPhoneInfo.addView(txtPhoneContent);
		
		// Must run after txtPhoneContent and btnActivePhone exist, because its success callback
		// writes to both fields.
		checkStatusSMS();
		
		ImageView divider_1 = new ImageView(mContext);
		RelativeLayout.LayoutParams lpDivider_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(mContext, 1));
		lpDivider_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider_1.setLayoutParams(lpDivider_1);
		divider_1.setScaleType(ScaleType.FIT_XY);
		divider_1.setImageBitmap(icLine);
		tkLayoutPhoneInfo.addView(divider_1);
		
		
		RelativeLayout tkLayoutPassInfo = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lpTkLayoutPassInfo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
		lpTkLayoutPassInfo.setMargins(padding, padding, padding, padding);
		tkLayoutPassInfo.setLayoutParams(lpTkLayoutPassInfo);
		tkLayoutPassInfo.setBackgroundColor(Color.WHITE);
		tkLayoutPassInfo.setPadding(0,0,0,0);
		mLayoutTKDetail.addView(tkLayoutPassInfo);

		ImageView iconPass = new ImageView(mContext);
		iconPass.setId(16);
		RelativeLayout.LayoutParams lpIconPass = new RelativeLayout.LayoutParams(headerHeight/2, headerHeight/2);
		lpIconPass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpIconPass.addRule(RelativeLayout.CENTER_VERTICAL);
		iconPass.setLayoutParams(lpIconPass);
		iconPass.setImageBitmap(icLock);
		tkLayoutPassInfo.addView(iconPass);
		
		TextView lblPassword = new TextView(mContext);
		lblPassword.setId(17);
		lblPassword.setText(GosuSDKUtils.checkLanguage()?"Password":"Mật khẩu");
		RelativeLayout.LayoutParams lpLblPassword = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLblPassword.addRule(RelativeLayout.RIGHT_OF, iconPass.getId());
		lpLblPassword.addRule(RelativeLayout.CENTER_VERTICAL);
		lpLblPassword.setMargins(padding, 0, padding, 0);
		lblPassword.setLayoutParams(lpLblPassword);
		lblPassword.setTextColor(Color.BLACK);
		lblPassword.setTextSize(17);
		tkLayoutPassInfo.addView(lblPassword);
		
		btnEditPass = new ImageView(mContext);
		// Id 18 makes onClick run the password-change checks.
		btnEditPass.setId(18);
		RelativeLayout.LayoutParams lpbtnEditPass = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
		lpbtnEditPass.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpbtnEditPass.addRule(RelativeLayout.CENTER_VERTICAL);
		btnEditPass.setLayoutParams(lpbtnEditPass);
		btnEditPass.setBackgroundColor(Color.BLUE);
		btnEditPass.setImageBitmap(icEdit);
		btnEditPass.setScaleType(ScaleType.FIT_XY);
		btnEditPass.setOnClickListener(this);
		tkLayoutPassInfo.addView(btnEditPass);

		txtPassContent = new TextView(mContext);
		RelativeLayout.LayoutParams lpTxtPassContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTxtPassContent.addRule(RelativeLayout.RIGHT_OF, lblPassword.getId());
		lpTxtPassContent.addRule(RelativeLayout.LEFT_OF, btnEditPass.getId());
		lpTxtPassContent.addRule(RelativeLayout.CENTER_VERTICAL);
		txtPassContent.setLayoutParams(lpTxtPassContent);
		txtPassContent.setTextColor(Color.BLACK);
		// A fixed mask; the real password is never read or shown here.
		txtPassContent.setText("●●●●●●●●●");
		txtPassContent.setTextSize(17);
		tkLayoutPassInfo.addView(txtPassContent);
		

		ImageView divider_2 = new ImageView(mContext);
		RelativeLayout.LayoutParams lpDivider_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GosuSDKUtils.pxFromDp(mContext, 1));
		lpDivider_2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider_2.setLayoutParams(lpDivider_2);
		divider_2.setScaleType(ScaleType.FIT_XY);
		divider_2.setImageBitmap(icLine);
		tkLayoutPassInfo.addView(divider_2);
		
		
		// Id 11 makes onClick hide the account panel and go back to the grid.
		ImageView btnCloseTK = new ImageView(mContext);
		btnCloseTK.setId(11);
		RelativeLayout.LayoutParams lpbtnCloseTK = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
		lpbtnCloseTK.setMargins(0, padding, 0, 0);
		btnCloseTK.setLayoutParams(lpbtnCloseTK);
		btnCloseTK.setOnClickListener(this);
		btnCloseTK.setPadding(padding,padding,padding,padding);
		btnCloseTK.setImageBitmap(icBack1);
		btnCloseTK.setBackgroundColor(Color.TRANSPARENT);
		mLayoutTKDetail.addView(btnCloseTK);
	}
	
	/**
	 * Tells the floating callback that the button should come back, clears it so that a second
	 * call does not notify twice, and dismisses the dialog. Any exception is swallowed.
	 */
	public void closeDialog(){
		try{
			if(floatingCallback!=null)
				floatingCallback.onFloatingComeback();
			floatingCallback = null;
			this.dismiss();
		}catch(Exception er){}
	}

	@Override
	public void onClick(View v) {
		String msg;
		// Only views registered with this listener reach here: ids 3, 6, 10, 11, 15 and 18.
		switch(v.getId())
		{
		case 3://Click btnClose
			closeDialog();
			break;
		case 18://Click Change password
			// This check reads GosuSDKConstant.isGuest, while the layout code reads
			// GosuSDKUtils.getFlagGuest(mContext); the two flags come from different places.
			if(GosuSDKConstant.isGuest){
				if(GosuSDKUtils.checkLanguage()) {
					msg = "Can't change password because you're using guest ID";
					Gosu.mGosu.showConfirmDialog("Warning!", msg);
				}else{
					msg = "Yêu cầu không được xử lý, do bạn đang sử dụng tài khoản chơi ngay.";
					Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
				}
			}else{
				// Users whose username ends with this suffix get a warning instead of a password
				// change.
				if(GosuSDKConstant.username.endsWith("@facebook.com")){
                    if(GosuSDKUtils.checkLanguage()) {
                        msg = "Can't change password because you're using Facebook ID";
                        Gosu.mGosu.showConfirmDialog("Warning!", msg);
                    }else{
                        msg = "Yêu cầu không được xử lý, do bạn đang sử dụng tài khoản Facebook.";
                        Gosu.mGosu.showConfirmDialog("Thông báo!", msg);
                    }
				}else{
					// All other signed-in users start the server check, which opens the recovery
					// dialog when it succeeds.
					callCheckEmail();
				}
			}

			break;
		case 15://Click Active Phone
			// Acts only when the last status check stored 0. Otherwise the button is INVISIBLE,
			// and invisible views do not receive taps.
			if(GosuSDKConstant.SmsStatus == 0){
				// The follow-up dialog is shown first, then the menu is dismissed and the floating
				// button comes back.
				new DialogGetCode(2, mContext, mListener).show();
				closeDialog();
			}
			break;
		case 6://Click LinkID
			new DialogLinkID(2, mContext, mListener).show();
			closeDialog();
			break;
		case 10://Click btn back and close WebView
			// Drops the cache and the back history, so the next page opened in this panel cannot
			// navigate back to the previous one.
			mWebview.clearCache(true);
			mWebview.clearHistory();
			mWebview.loadUrl("");
			mLayoutWebDetail.setVisibility(View.GONE);
			break;
		case 11://Click btn back and close Account Detail
			mLayoutTKDetail.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Posts the current username to the send-OTP endpoint with request id 0. The delegate shows a
	 * loader on start, hides it on any result, and then either opens the recovery dialog or shows
	 * an error.
	 */
	private void callCheckEmail() {
		String username = GosuSDKConstant.username;

		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int idRequest) {
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int idRequest, String contentResult) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				// Stays -1 when the body cannot be parsed as JSON; that case goes to the catch
				// branch below.
				int status = -1;
				try{
					JSONObject json = new JSONObject(contentResult);
					status = Integer.parseInt(json.getString("code"));
					// The default label shares the -1 body, so every code except 1 shows an error
					// that includes that code. For example, a code of "0" produces "(error_code:
					// 0)".
					switch(status){
						default:
						case -1:
							if(GosuSDKUtils.checkLanguage()) {
								String contentError = "Your account is not registered with email or something wrong (error_code: " + status + ")";
								Gosu.mGosu.showConfirmDialog("Fail!", contentError);
							}else{
								String contentError = "Tài khoản chưa đăng ký email hoặc email không đúng. (error_code: " + status + ")";
								Gosu.mGosu.showConfirmDialog("Thông báo!", contentError);
							}
							break;
						case 1:
							// The server's msg text is passed to DialogRecoveryAcc, and then the
							// menu closes.
							String msg = json.getString("msg");
							new DialogRecoveryAcc(2, mContext , GosuSDKConstant.username, msg, mListener).show();
							closeDialog();
							break;
					}
				}catch (JSONException e) {
					// Reached when the body is not JSON or has no string "code"; the message
					// reports -1.
					if(GosuSDKUtils.checkLanguage()){
						String contentError_ = "Sorry, your request has failed, please try again. (error_code: -1)";
						Gosu.mGosu.showConfirmDialog("Error!", contentError_);
					}else{
						String contentError_ = "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)";
						Gosu.mGosu.showConfirmDialog("Lỗi!", contentError_);
					}
				}
			}

			@Override
			public void onFailure(int idRequest, String contentErr) {
				// A request that does not complete gets the -3 message after the loader is hidden.
				Gosu.mGosu.showLoadingDialog(mContext, false);
				if(GosuSDKUtils.checkLanguage()){
					String contentError = "Sorry, your request has failed, please try again. (error_code: -3)";
					Gosu.mGosu.showConfirmDialog("Error!", contentError);
				}else{
					String contentError = "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)";
					Gosu.mGosu.showConfirmDialog("Lỗi!", contentError);
				}
			}
		};

		AsyncTaskEntry sendOtpTask = new AsyncTaskEntry(delegate);
		sendOtpTask.executePost(0, APIGateway.API_GOSU_SEND_OTP, GosuSDKUtils.getOTPParam(username));
	}
	
	/**
	 * Builds a light-themed alert that cannot be cancelled and has three buttons: one opens a
	 * support web page, one handles calling, and one closes the alert.
	 */
	private void showAlert(){
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setIcon(0);
	  		builder.setCancelable(false);
	  		builder.setTitle(GosuSDKUtils.checkLanguage()?"Warning!":"Thông báo!");
			if(GosuSDKUtils.checkLanguage()) {
	  			builder.setMessage("You haven't active ID, please contact to support team \n- Hotline: 19000000\n- Web: http://support.example");
	  		}else{
	  			builder.setMessage("Bạn chưa kích hoạt tài khoản, vui lòng kiên hệ CSKH \n- Hotline: 19000000\n- Web: http://support.example");
	  		}
	        builder.setPositiveButton(GosuSDKUtils.checkLanguage()?"Open web":"Mở web",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton){
					// Starting the activity needs mContext to be an Activity; any other context
					// fails the cast here.
					Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse("http://support.example"));
					((Activity)mContext).startActivity(browse);
				}
			});
			builder.setNegativeButton(GosuSDKUtils.checkLanguage()?"Call":"Gọi",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton){
					// From API 23, CALL_PHONE is a runtime permission; when it is not granted, the
					// request result goes to the Activity's permission callback with
					// GosuSDKConstant.CALL_RQ_CODE.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:19000000"));
						Activity activity = (Activity)mContext;
						if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, GosuSDKConstant.CALL_RQ_CODE);

						}
					}
					else{
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:19000000"));
						Activity activity = (Activity)mContext;
					}
				}
			});
			// A null listener, so this button just dismisses the alert.
			builder.setNeutralButton(GosuSDKUtils.checkLanguage()?"Close":"Đóng", null);
			builder.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent browse;
		try{
			switch(position){
			/*Setting*/
			case 0:
				mLayoutTKDetail.setVisibility(View.VISIBLE);
				break;
			/*Event*/
			case 1:
				// The panel opens even when no page address is set; it then shows a blank page
				// with the back bar.
				mLayoutWebDetail.setVisibility(View.VISIBLE);
				if(mWebview != null && GosuSDKConstant.eventpage.length()>0){
					// A plain WebViewClient keeps link navigation inside this web view instead of
					// handing links to a browser.
					mWebview.setWebViewClient(new WebViewClient());
					mWebview.loadUrl(GosuSDKConstant.eventpage);
				}
				break;
			/*Gift code*/
			case 2:
				mLayoutWebDetail.setVisibility(View.VISIBLE);
				if(mWebview != null && GosuSDKConstant.giftpage.length()>0){
					mWebview.setWebViewClient(new WebViewClient());
					mWebview.loadUrl(GosuSDKConstant.giftpage);
				}
				break;
			/*Fanpage*/
			case 3:
				// Opens the fanpage outside the app only when the address is non-null and
				// non-empty; otherwise the tap does nothing.
				if(GosuSDKConstant.fanpage!=null && GosuSDKConstant.fanpage.length()>0){
					browse = new Intent(Intent.ACTION_VIEW,Uri.parse(GosuSDKConstant.fanpage));
					// NEW_TASK is needed because mContext may not be an Activity, and starting an
					// activity from another kind of context requires this flag.
					browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(browse);
				}
				break;
			case 4:
				Gosu.mGosu.showConfirmDialog("Warning!", "Coming soon");
				break;
			case 5:
				Gosu.mGosu.showConfirmDialog("Warning!", "Coming soon");
				break;
			}
		}catch(Exception er){
			er.printStackTrace();
		}
	}

	/**
	 * Asks OtherService for the SMS status, using the username as the token and the shared
	 * GosuSDKConstant.mContext. On success it stores the status, and any phone number, in
	 * GosuSDKConstant and updates the phone row.
	 */
	private void checkStatusSMS(){
		final String accesstoken = GosuSDKConstant.username;

		new OtherService(GosuSDKConstant.mContext).GetSmsStatus(accesstoken, new OtherService.OnRequestListener() {

			@Override
			public void onRequestSuccessful(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// A missing "SmsStatus" key falls into the JSONException catch and leaves the
					// row as it was built.
					GosuSDKConstant.SmsStatus = Integer.parseInt(json.getString("SmsStatus"));
					// Status 0 means not activated: the row shows a blue notice and the activate
					// button becomes visible. Any other value counts as activated.
					if(GosuSDKConstant.SmsStatus == 0){
						txtPhoneContent.setTextColor(Color.BLUE);
						txtPhoneContent.setText(GosuSDKUtils.checkLanguage()?"No active":"Chưa kích hoạt");
						btnActivePhone.setVisibility(View.VISIBLE);
					}else{
						GosuSDKConstant.phonenumber = json.getString("PhoneNumber");
						txtPhoneContent.setTextColor(Color.BLACK);
						// Only the last three digits are shown; for example, 0912345678 becomes
						// "●●●●●●678". A number of three characters or fewer leaves the text
						// unchanged, which is empty on first load.
						if(GosuSDKConstant.phonenumber.length() > 3){
							String lastThreeDigits = GosuSDKConstant.phonenumber.substring(GosuSDKConstant.phonenumber.length()-3);
							txtPhoneContent.setText("●●●●●●"+lastThreeDigits);
						}
						btnActivePhone.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed() {

			}
		});
	}
}
