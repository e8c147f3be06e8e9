/*
 * Builds and drives every full-screen modal of the app from one object: like/dislike choice,
 * shimmer placeholder, change-password notice, update prompt, "is watching" notice, list picker,
 * delete confirmation, CVV help, two confirm dialogs, alert, success, and a loading spinner with a
 * timeout. Each popup has a create method that inflates its layout, finds its views and builds a
 * PopupWindow, then a show method that fills in text and listeners, and a hide method. Every
 * create method overwrites the shared rootView, and showPopup and hidePopup use it to decide
 * whether to act at once or post to the view's queue. A show call does nothing if its create
 * method has not run first.
 */
package com.solrivan.mobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.ForgotPasswordEnterEmailActivity;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.adapters.RecyclerSpinnerAdapter;

import java.util.List;

/**
 * One instance can hold all popups at once, each in its own window and layout fields. The spinner
 * list and the loading spinner share spinnerlayout, and the list picker and CVV help share
 * cancelBtn. Whichever create method ran last decides what those fields point to.
 */
public class Popups  implements RecyclerSpinnerAdapter.ItemClickListener{

    /**
     * Set by most create methods, so it holds the last activity passed in. createLikePopUp also
     * casts it into dataListener's source only indirectly, through createSpinnerInfoPopUp.
     */
    private Context mcontext;

    /**
     * Delay in milliseconds passed to Handler.postDelayed, so a spinner still showing after 60
     * seconds triggers its timeout listener.
     */
    public static final long SPINNER_TIMEOUT = 60000;

    /**
     * Holds the random value drawn by the latest showSpinner call, so a pending timeout can tell
     * whether it still belongs to the spinner currently shown.
     */
    private double token = 0;

    Button spinnerCancelButton;

    public String movieToLike;

    // MARK :- change passpop
    private View changePassPopLayout;

    private PopupWindow changePassWindow;

    // MARK :- iswhatchingLayout
    private View iswhatchingLayout;

    private PopupWindow iswhatchingWindow;

    // MARK :- updatePopLayout
    private View updatePopLayout;

    private PopupWindow updateWindow;

    // MARK :- spinner
    private View spinnerlayout;

    private PopupWindow spinnerInfoPopWindow;

    private Button mSpinnerBtn;

    /**
     * Filled by casting the activity given to createSpinnerInfoPopUp, and called on every list
     * pick with the picked value and its position.
     */
    private passdata dataListener;

    private ImageButton cancelBtn;

    // MARK :- delete data

    private PopupWindow deleteInfoPopWindow;

    private View deletelayout;

    private AppCompatButton cancelPopDelete, deletePositiveBtn;

    // MARK :- shimmer

    private PopupWindow shimmerWindow;

    private View shimmerLayout;

    private ShimmerFrameLayout shimmer1, shimmer2, shimmer3, shimmer4, shimmer5, shimmer6, shimmer7 ;

    // MARK :- likelayout

    private PopupWindow likePopupWindow;

    private View likelayout;

    private ImageButton likeBtn, dislikeBtn, cancleLike, passedLikebutton;


    // MARK :- CVV Info Popup

    private PopupWindow CVVInfoPopWindow;

    private View cvvPopUpLayout;

    // MARK :- Confirm Popup

    private PopupWindow confirmPopupWindow;

    private PopupWindow confirmPopupWindowTypeOne;

    private View confirmPopuplayout;

    private View confirmPopuplayoutTypeOne;

    private TextView questionTextView, questionTextViewTypeOne;

    private Button cancelButtonTypeOne, confirmButtonTypeOne;

    private TextView dismissTypeOne;

    private View cancelButton;

    private TextView titleTextView;

    private ImageButton cancleNotiPop;

    private AppCompatButton confirmButton, cancleUpdate ;

    private  Fragment mfrag;

    // MARK :- Alert Popup

    private PopupWindow alertPopupWindow;

    private View alertPopuplayout;

    private TextView alertTextView;

    private Button alertOkButton;

    // MARK :- Success Popup

    private PopupWindow successPopupWindow;

    private View successPopuplayout;

    private Button successOkButton;

    // MARK :- Custom Spinner

    private View spinnerPopUpLayout;

    private PopupWindow  spinerPopupWindow;

    TextView loadingTextView;

    /**
     * Content frame of the activity given to the most recent create call. Every show and hide path
     * reads it, so a create method must have run before any show or hide with a non-null window.
     */
    View rootView;

    /**
     * Receives the value and adapter position picked in the list popup. The activity passed to
     * createSpinnerInfoPopUp must implement it.
     */
    public interface passdata {
        void datapassed(Object item, int position);
    }


    public interface likeListener {
     // active is 0 for like, 1 for dislike
     void didClick (int active, String movie);
    }

    /**
     * The fragment must implement likeListener, or the cast below throws ClassCastException before
     * any view is built. The like and dislike buttons close the popup first and then report 0 or 1
     * with the movie.
     */
    public void createLikePopUp(Activity mcontext, ImageButton passedLikebutton , Fragment mfrag, final String movieToLike){
        this.mcontext= mcontext;
        this.mfrag = mfrag;
        this.movieToLike = movieToLike;
        final Popups.likeListener listener = (likeListener) this.mfrag;
        this.passedLikebutton  = passedLikebutton;
        LayoutInflater inft =(LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        likelayout = inft.inflate(R.layout.pop_like, null);

        likeBtn = likelayout.findViewById(R.id.like_movie);
        dislikeBtn = likelayout.findViewById(R.id.dislike_movie);
        cancleLike = likelayout.findViewById(R.id.close_like);

        // MATCH_PARENT on both sides makes the popup cover the screen. The final true makes it
        // focusable, so it takes touches and key events away from the activity while open.
        likePopupWindow = new PopupWindow(likelayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        cancleLike.setOnClickListener(view -> {
            hideLikePopup(); //custom method to hide popu p
        });

        likeBtn.setOnClickListener(view -> {
          hideLikePopup();
          // Reads the field at click time rather than the parameter, so the movie reported is
          // whatever movieToLike holds when the button is pressed.
          listener.didClick(0, this.movieToLike);
        });

        dislikeBtn.setOnClickListener(view -> {
            hideLikePopup();
            listener.didClick(1, this.movieToLike);
        });

        likePopupWindow.setContentView(likelayout);
        likelayout.setFocusable(true);
        likePopupWindow.setAnimationStyle(R.style.PopupAnimation);

        // Records this activity's content view for later show and hide calls. It replaces whatever
        // root an earlier create call left.
        rootView = getRootView(mcontext);
    }

    public void showLikePopUp() {
        if (likePopupWindow == null) return;
        showPopup(likePopupWindow, likelayout);
    }

    public void hideLikePopup(){
        hidePopup(likePopupWindow);
    }

    // MARK :- Shimmer PopUp

    public void createShimmerPopUp(AppCompatActivity activity){
        mcontext = activity;
        LayoutInflater inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shimmerLayout = inflater.inflate(R.layout.shimmer_home_layout, null);

        shimmer1 = shimmerLayout.findViewById(R.id.shimmer1);
        shimmer2 = shimmerLayout.findViewById(R.id.shimmer2);
        shimmer3 = shimmerLayout.findViewById(R.id.shimmer3);
        shimmer4 = shimmerLayout.findViewById(R.id.shimmer4);
        shimmer5 = shimmerLayout.findViewById(R.id.shimmer5);
        shimmer6 = shimmerLayout.findViewById(R.id.shimmer6);
        shimmer7 = shimmerLayout.findViewById(R.id.shimmer7);

        shimmerWindow = new PopupWindow(shimmerLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        shimmerWindow.setContentView(shimmerLayout);
        shimmerLayout.setFocusable(true);
        shimmerWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(activity);

    }

    /**
     * Returns quietly when createShimmerPopUp has not run. Otherwise it shows the placeholder
     * layout over the whole screen until hideShimmerPopup is called.
     */
    public void showShimmerPopUp(){
        if (shimmerWindow == null) return;
        showPopup(shimmerWindow, shimmerLayout);
    }

    public void hideShimmerPopup(){
        hidePopup(shimmerWindow);
    }


    // MARK :- change Password PopUp

    public void createPopChangePass(BaseActivity activity , String value){
        mcontext = activity;

        LayoutInflater inflaterForPop =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        changePassPopLayout = inflaterForPop.inflate(R.layout.pop_change_password, null);

        AppCompatButton changePassBtn = changePassPopLayout.findViewById(R.id.change_pass_btn_pop);

        TextView tv = changePassPopLayout.findViewById(R.id.changepassword_pop_text);

        // The message comes from the caller, so the same layout serves any password notice text.
        tv.setText(value);

        changePassWindow = new PopupWindow(changePassPopLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        changePassBtn.setOnClickListener(view -> {
            // Opens the email-entry screen without dismissing this popup. It stays in place until
            // hideChangePassPop is called.
            activity.startActivity(new Intent(activity, ForgotPasswordEnterEmailActivity.class));
        });

        changePassWindow.setContentView(changePassPopLayout);
        changePassPopLayout.setFocusable(true);
        changePassWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(activity);
    }

    public void showPopChangePass(){
        if(changePassWindow == null) return;
        showPopup(changePassWindow, changePassPopLayout);
    }

    public void hideChangePassPop(){
        hidePopup(changePassWindow);
    }

    // MARK :- update is available PopUp

    public void createPopUpdate(BaseActivity activity , String packageName){
        mcontext = activity;

        LayoutInflater inflaterForUpdate =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updatePopLayout = inflaterForUpdate.inflate(R.layout.pop_update_available, null);

        AppCompatButton update = updatePopLayout.findViewById(R.id.update_btn);

        updateWindow = new PopupWindow(updatePopLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        update.setOnClickListener(view -> {
            // Uses the running app's own package name to build the store link.
            final String appPackageName = activity.getPackageName();
            try {
                // Tries the store app through a market: URI first. If no installed app handles it,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // listing as a web page instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        updateWindow.setContentView(updatePopLayout);
        updatePopLayout.setFocusable(true);
        updateWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(activity);

    }

    public void showPopUpdate(){
        if (updateWindow == null) return;
        showPopup(updateWindow, updatePopLayout);
    }

    public void hideChangeUpdate(){
        hidePopup(updateWindow);
    }


    // MARK :- iswhatching PopUp

    public void createIswatchingPopUp( FragmentActivity activity , String user){
        mcontext = activity;

        LayoutInflater inflaterForIsWhtching =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iswhatchingLayout = inflaterForIsWhtching.inflate(R.layout.pop_iswatching, null);

        AppCompatButton okButton = iswhatchingLayout.findViewById(R.id.ok_btn);
        TextView msgIsWhatching = iswhatchingLayout.findViewById(R.id.msg);

        // The user string is shown as the whole message text.
        msgIsWhatching.setText(user);

        iswhatchingWindow = new PopupWindow(iswhatchingLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        okButton.setOnClickListener(view -> {
            // Starts MainActivity without hiding this popup or finishing the current activity.
            activity.startActivity(new Intent(activity, MainActivity.class));
        });

        iswhatchingWindow.setContentView(iswhatchingLayout);
        iswhatchingLayout.setFocusable(true);
        iswhatchingWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(activity);
    }

    public void showiswhatingPopUp(){
        if (iswhatchingWindow == null) return;
        showPopup(iswhatchingWindow, iswhatchingLayout);
    }

    public void hideisWhacthingPopup(){
        hidePopup(iswhatchingWindow);
    }

    /**
     * Marks the chosen value on the button with two trailing spaces, passes it to dataListener,
     * then closes the list. dataListener must already be set by createSpinnerInfoPopUp, or the
     * call throws NullPointerException.
     */
    @Override
    public void onItemClick(View view, int position, Object value, Button btn) {
        btn.setText(value + "  ");
        dataListener.datapassed(value, position);
        hideSpinnerPopup();
    }


    // MARK :- spinner pop up

    public void createSpinnerInfoPopUp(AppCompatActivity activity, Button btn , List tempList, General.CallBackOne<Object> callback){
        mcontext = activity;
        mSpinnerBtn = btn;
        // Casts the activity to passdata at creation time. An activity that does not implement it
        // fails here with ClassCastException.
        dataListener = (Popups.passdata) mcontext;

        LayoutInflater spinnerInflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spinnerlayout = spinnerInflater.inflate(R.layout.pop_select_movie, null);

        spinnerInfoPopWindow = new PopupWindow(spinnerlayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        RecyclerView spinnerRcv = spinnerlayout.findViewById(R.id.spinner_rec);
        spinnerRcv.setHasFixedSize(true);
        spinnerRcv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The adapter is given the caller's button so each click can write the picked value back
        // onto it.
        final RecyclerSpinnerAdapter adapter = new RecyclerSpinnerAdapter(activity, tempList, mSpinnerBtn);
        adapter.setClickListener(new RecyclerSpinnerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object value, Button btn) {
                // The optional callback runs before the button text changes and before
                // dataListener hears of the pick. With a null callback, only the button and
                // dataListener are updated.
                if (callback != null) {
                    callback.onReady(value);
                }
                btn.setText(value + "  ");
                dataListener.datapassed(value, position);
                hideSpinnerPopup();
            }
        });
        spinnerRcv.setAdapter(adapter);

        cancelBtn = spinnerlayout.findViewById(R.id.cancel_btn);

        spinnerInfoPopWindow.setContentView(spinnerlayout);
        spinnerlayout.setFocusable(true);
        spinnerInfoPopWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(activity);

        // Closes the list without any pick, so neither the callback nor dataListener is called.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSpinnerPopup();
            }
        });

    }

    public void showSpinnerPopUp(){
        if (spinnerInfoPopWindow == null) return;
        showPopup(spinnerInfoPopWindow, spinnerlayout);
    }

    // MARK :- delete data

    public void createDeleteInfoPopup(AppCompatActivity activity , String msg){
        mcontext = activity;

        LayoutInflater deleteLayout =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deletelayout = deleteLayout.inflate(R.layout.pop_delete_info, null);

        deleteInfoPopWindow = new PopupWindow(deletelayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        cancelPopDelete = deletelayout.findViewById(R.id.cancle_pop);
        deletePositiveBtn = deletelayout.findViewById(R.id.delete_positive_btn);

        deleteInfoPopWindow.setContentView(deletelayout);
        deletelayout.setFocusable(true);
        deleteInfoPopWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(activity);

        TextView deleteTextMsg = deletelayout.findViewById(R.id.msg);

        // The caller supplies the whole question text shown above the buttons.
        deleteTextMsg.setText(msg); // passed msg which you want to pass like (Are You sure?);

        cancelPopDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDeletePop();
            }
        });

    }

    /**
     * The delete action is wired here rather than at creation so each showing can run its own
     * completion. On a click the popup hides first and then completion runs.
     */
    public void showdeletePopUp(General.CallBack completion){
        if (deleteInfoPopWindow == null) return;
        // With a null completion the positive button keeps whatever listener an earlier call set,
        // or none on first use.
        if (completion != null){
            deletePositiveBtn.setOnClickListener(view -> {
                hideDeletePop();
                completion.onReady();
            });
        }
        showPopup(deleteInfoPopWindow, deletelayout);
    }

    public void hideDeletePop(){
        hidePopup(deleteInfoPopWindow);
    }

    public void hideSpinnerPopup(){
        hidePopup(spinnerInfoPopWindow);
    }

    // MARK :- cvvInfo PopUp

    public void createCVVInfoPopUp( Context context){
        LayoutInflater cvvInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cvvPopUpLayout = cvvInflater.inflate(R.layout.fragment_dialog_cvv_info, null);

        CVVInfoPopWindow = new PopupWindow(cvvPopUpLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        cancelBtn = cvvPopUpLayout.findViewById(R.id.cancel_btn);

        CVVInfoPopWindow.setContentView(cvvPopUpLayout);
        cvvPopUpLayout.setFocusable(true);
        CVVInfoPopWindow.setAnimationStyle(R.style.PopupAnimation);

        // The cast requires the context to be an Activity. Any other Context throws
        // ClassCastException here, after the window is already built.
        rootView = getRootView((Activity) context);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCVVPopupTypeOne();
            }
        });
    }

    public void showCVVInfoPopUp(){
        // The guard checks the layout, which is set in the same create call as CVVInfoPopWindow,
        // so both are non-null once createCVVInfoPopUp has run.
        if (cvvPopUpLayout == null) return;
        showPopup(CVVInfoPopWindow, cvvPopUpLayout);
    }

    public void hideCVVPopupTypeOne(){
        hidePopup(CVVInfoPopWindow);
    }

    // MARK :- Confirm Popup

    public void createConfirmPopupTypeOne (final AppCompatActivity mcontext) {
        // Builds a three-choice modal: yes, no and a dismiss label. Only the dismiss label is
        // wired to close it at creation.
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confirmPopuplayoutTypeOne = inflater.inflate(R.layout.three_button_modal, null);

        confirmPopupWindowTypeOne = new PopupWindow(confirmPopuplayoutTypeOne, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        questionTextViewTypeOne = confirmPopuplayoutTypeOne.findViewById(R.id.operationText);
        cancelButtonTypeOne = confirmPopuplayoutTypeOne.findViewById(R.id.cancelNo);
        confirmButtonTypeOne = confirmPopuplayoutTypeOne.findViewById(R.id.cancelYes);

        confirmPopupWindowTypeOne.setContentView(confirmPopuplayoutTypeOne);
        confirmPopupWindowTypeOne.setFocusable(true);
        confirmPopupWindowTypeOne.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(mcontext);

        dismissTypeOne = confirmPopuplayoutTypeOne.findViewById(R.id.dismiss);
        dismissTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirmPopupTypeOne();
            }
        });

    }

    /**
     * The cancel and confirm buttons only notify the delegate and do not hide the popup. The
     * caller must call hideConfirmPopupTypeOne when it wants it gone, while the dismiss label
     * hides it without telling the delegate. A null delegate only fails when one of the two
     * buttons is pressed.
     */
    public void showConfirmPopupTypeOne (String question, String cancelButtonTitle , String confirmButtonTitle ,String dismiss,  IShowModal delegate ){
        if (confirmPopupWindowTypeOne == null) { return; }

        questionTextViewTypeOne.setText(question);

        cancelButtonTypeOne.setText(cancelButtonTitle);
        cancelButtonTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.onCancelResponse();

            }
        });
        confirmButtonTypeOne.setText(confirmButtonTitle);
        confirmButtonTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.onConfirmResponse();
            }
        });
        dismissTypeOne.setText(dismiss);

        showPopup(confirmPopupWindowTypeOne, confirmPopuplayoutTypeOne);
    }

    public void hideConfirmPopupTypeOne() {
        hidePopup(confirmPopupWindowTypeOne);
    }


    public void createConfirmPopup ( final AppCompatActivity mcontext){
        LayoutInflater inflater  = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confirmPopuplayout = inflater.inflate(R.layout.confirm_cancel_request, null);

        confirmPopupWindow = new PopupWindow(confirmPopuplayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);


        titleTextView = confirmPopuplayout.findViewById(R.id.title);
        // cancleNotiPop and cancelButton are both looked up by the same id, so they refer to the
        // same view.
        cancleNotiPop = confirmPopuplayout.findViewById(R.id.negative);
        questionTextView = confirmPopuplayout.findViewById(R.id.operationText);
        cancelButton = confirmPopuplayout.findViewById(R.id.negative);
        confirmButton = confirmPopuplayout.findViewById(R.id.positive);
        cancleUpdate = confirmPopuplayout.findViewById(R.id.cancle);

        confirmPopupWindow.setContentView(confirmPopuplayout);
        confirmPopupWindow.setFocusable(true);
        confirmPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(mcontext);

    }

    /**
     * Every listener is reset on each call, so each showing reports to the delegate passed to it.
     * Each button hides the popup before calling the delegate.
     */
    public void showConfirmPopup(String title, String question, String cancelButtonTitle, String confirmButtonTitle , Class navigation, IShowModal delegate) {
        if (confirmPopupWindow == null) { return; }

        titleTextView.setText(title);
        questionTextView.setText(question);

        // Hides and reports a cancel, just like the negative button.
        cancleUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirmPopup();
                delegate.onCancelResponse();
            }
        });

        cancleNotiPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirmPopup();
                delegate.onCancelResponse();
            }
        });
        // cancelButton is the same view as cancleNotiPop, so this listener replaces the one set
        // just above for that view.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirmPopup();
                delegate.onCancelResponse();
            }
        });
        confirmButton.setText(confirmButtonTitle);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConfirmPopup();
                delegate.onConfirmResponse();
            }
        });

        showPopup(confirmPopupWindow, confirmPopuplayout);
    }

    public void hideConfirmPopup() {
        hidePopup(confirmPopupWindow);
    }


    // MARK : - Alert Pop Up

    public void createAlertPopup ( final AppCompatActivity mcontext){
        LayoutInflater inflater  = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertPopuplayout = inflater.inflate(R.layout.alert_popup, null);

        alertPopupWindow = new PopupWindow(alertPopuplayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        alertTextView = alertPopuplayout.findViewById(R.id.operationText);
        alertOkButton = alertPopuplayout.findViewById(R.id.ok_button);

        alertPopupWindow.setContentView(alertPopuplayout);
        alertPopupWindow.setFocusable(true);
        alertPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(mcontext);
    }

    /**
     * Text and the OK handler are set on every call. A null delegate makes OK simply close the
     * popup.
     */
    public void showAlertPopup(String question, String okButtonTitle, IShowModal delegate) {
        // Checks the text view rather than the window. Both are set by createAlertPopup, so either
        // is null only before it runs.
        if (alertTextView == null) { return; }

        alertTextView.setText(question);
        alertOkButton.setText(okButtonTitle);
        alertOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    // Unlike the success popup, the delegate is told before the popup is hidden.
                    delegate.onConfirmResponse();
                    hideAlertPopup();
                } else {
                    hideAlertPopup();
                }
            }
        });

        // Repeats showPopup's focus check inline, but without a try block, so an exception from
        // showAtLocation reaches the caller here.
        if (alertPopupWindow != null) {
            if (rootView.hasWindowFocus()){
                alertPopupWindow.showAtLocation(alertPopuplayout, Gravity.NO_GRAVITY, 0, 0);
            } else {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        alertPopupWindow.showAtLocation(alertPopuplayout, Gravity.NO_GRAVITY, 0, 0);
                    }
                });
            }
        }
    }

    public void createSuccessPopup ( final AppCompatActivity mcontext){
        LayoutInflater inflater  = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        successPopuplayout = inflater.inflate(R.layout.popup_success, null);

        successPopupWindow = new PopupWindow(successPopuplayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        successOkButton = successPopuplayout.findViewById(R.id.success_quit_button);

        successPopupWindow.setContentView(successPopuplayout);
        successPopupWindow.setFocusable(true);
        successPopupWindow.setAnimationStyle(R.style.PopupAnimation);

        rootView = getRootView(mcontext);
    }

    /**
     * The delegate must not be null. OK hides the popup and then calls onConfirmResponse, which
     * throws NullPointerException when no delegate was given.
     */
    public void showSuccessPopup(final IShowModal delegate) {
        if (successPopupWindow == null) { return; }

        successOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSuccessPopup();
                delegate.onConfirmResponse();
            }
         });
        showPopup(successPopupWindow, successPopuplayout);
    }

    public void hideSuccessPopup() {
        if (successPopupWindow != null) hidePopup(successPopupWindow);
    }

    public void hideAlertPopup() {
        hidePopup(alertPopupWindow);
    }

    // MARK : - Spinner

    public void createSpinner(Activity mcontext) {
        // Looks up a container in the activity's own layout to use as the inflate parent. If that
        // id is missing, the result is null.
        LinearLayout spinnerPop0upLayout = mcontext.findViewById(R.id.spinnerPopup);
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null parent, inflate attaches the spinner layout to it and returns the parent
        // itself, so spinnerlayout becomes that container. With a null parent it returns the
        // inflated spinner view. This overwrites the layout used by the list popup too.
        spinnerlayout = inflater.inflate(R.layout.popup_spinner, spinnerPop0upLayout);
        spinerPopupWindow = new PopupWindow(spinnerlayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        loadingTextView = spinnerlayout.findViewById(R.id.loadingTextView);
        spinerPopupWindow.setContentView(spinnerlayout);
        spinerPopupWindow.setFocusable(true);
        spinerPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        rootView = getRootView(mcontext);
    }

    /**
     * Delegates with an empty cancel label.
     */
    public void showSpinner(String text, SpinnerTimeoutListener timeoutListener) {
        showSpinner(text, "", timeoutListener);
    }

    /**
     * Shows the spinner, then arms a timeout bound to this particular showing. Handler() with no
     * arguments binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread.
     */
    public void showSpinner(String text, final String cancelText, final SpinnerTimeoutListener timeoutListener) {
        pShowSpinner(text, cancelText);
        // This block will call the callback once SPINNER_TIMEOUT has passed, unless a newer spinner was shown.
        Handler handler = new Handler();
        // Each call draws a fresh random token and stores it both in the field and in the local
        // copy captured by the runnable below. For example, call A at 0 s stores a and call B at
        // 10 s stores b. At 60 s A's runnable sees a != b and does nothing. At 70 s B's runnable
        // fires if the spinner is still up.
        final double tempToken = token = Math.random() * 1.682282282E09;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // All three checks must hold. Hiding the spinner before the delay ends stops the
                // callback through isShowing, and a newer showSpinner call stops it through the
                // token. The listener must be non-null when it fires.
                if(spinerPopupWindow != null && spinerPopupWindow.isShowing() && tempToken == token) {
                    timeoutListener.onTimeOut();
                }
            }
        }, SPINNER_TIMEOUT);
    }

    /**
     * Any exception while setting text or showing is printed and swallowed, so showSpinner still
     * arms its timeout.
     */
    private void pShowSpinner(String text, String cancelText) {
        try {
            if (spinerPopupWindow == null) { return; }
            loadingTextView.setText(text);
            // The cancel label is applied only when spinnerCancelButton has been assigned.
            // Otherwise cancelText has no visible effect.
            if (spinnerCancelButton != null) { spinnerCancelButton.setText(cancelText); }
            showPopup(spinerPopupWindow, spinnerlayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity's android.R.id.content frame. It can be null if called before the
     * activity's content view is set.
     */
    public static View getRootView(Activity context)
    {
        return context.findViewById(android.R.id.content);
    }

    public void hideSpinner() {
        hidePopup(spinerPopupWindow);
    }

    public interface SpinnerTimeoutListener {
        void onTimeOut();
    }


    /**
     * A null window is ignored. When the root already has window focus the popup is shown at once
     * over the top-left origin. Otherwise the show is posted to the root view's queue so it runs
     * later on that view's thread. Exceptions from either path are printed, not thrown.
     */
    private void showPopup(PopupWindow popupWindow, View view) {
        if (popupWindow != null){
            try {
                // Throws NullPointerException, caught below, if no create method has set rootView.
                if (rootView.hasWindowFocus()){
                    Log.i("shimmer", "got pop shimmer");
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                } else {
                    // The posted runnable keeps its own try because it runs outside the outer try
                    // block.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }catch (Exception E){
                E.printStackTrace();
            }
        }
    }


    // Handling hidePopup()
    private void hidePopup(PopupWindow popupWindow){
        // Mirrors showPopup. It dismisses at once when the root has focus and posts the dismiss
        // otherwise. The window is checked for isShowing, so hiding one that is not showing, or
        // was never shown, does nothing. Exceptions are printed and swallowed.
        if (popupWindow != null){
            try {
                if (rootView.hasWindowFocus()){
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                } else {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again inside the runnable because the popup may have
                                // closed between the post and the run.
                                if (popupWindow.isShowing()) popupWindow.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }catch (Exception E){
                E.printStackTrace();
            }
        }
    }

}
