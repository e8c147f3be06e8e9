/*
 * Shows the account menu screen: a set of tappable text entries that each start another activity,
 * and a horizontal row of profiles loaded from the server. onCreateView inflates and binds the
 * views, then onViewCreated wires the click handlers and starts fectchSubProfiles. The fetch
 * callback passes the merged profile list to updateSubprofile, which displays it. The profiles and
 * allprofiles lists are shared by the fetch callback, the click handlers and the list adapter, so
 * taps read whatever the last successful fetch stored. onActivityResult refetches, and
 * onDestroyView releases the bound views.
 */
package com.solrivan.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.CustomClasses.RecyclerTouchListener;
import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.Account;
import com.solrivan.mobile.activities.AppSettings;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.Dashboard;
import com.solrivan.mobile.activities.HelpWebView;
import com.solrivan.mobile.activities.ManageAccountPopup;
import com.solrivan.mobile.activities.MyList;
import com.solrivan.mobile.activities.SigninActivity;
import com.solrivan.mobile.activities.SubProfileEdit;
import com.solrivan.mobile.activities.TopUp;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.model.ProfilesResponse;
import com.solrivan.mobile.model.SubcribeProfile;
import com.solrivan.mobile.model.User;
import com.solrivan.mobile.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreFragment extends Fragment {

    int EDIT_MOTHER_PROFILE_REQ_CODE = 11;

    /**
     * ButterKnife.bind in onCreateView fills this and the other annotated view fields, and unbind
     * in onDestroyView sets them back to null, so they are usable only between those two calls.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.manage_account)
    TextView manageAccount;
    @BindView(R.id.sign_out)
    TextView signOut;
    @BindView(R.id.app_settings)
    TextView appSettings;
    @BindView(R.id.account)
    TextView account;

    @BindView(R.id.become_an_agent)
    TextView becomeAnAgent;

    @BindView(R.id.dashboard)
    TextView dashboard;

    @BindView(R.id.topup)
    TextView topup;

    @BindView(R.id.help)
    TextView help;
    @BindView(R.id.mylist)
    TextView mylist;

    MySharedPreferences mySharedPreferences;
    /**
     * Backs the adapter: the fetched profiles plus at most one "add" placeholder. It is cleared
     * before each refill, so a second fetch from a recreated view replaces the old entries.
     */
    List<SubcribeProfile> profiles = new ArrayList<>();
    /**
     * Holds the list last passed to updateSubprofile, without the add placeholder; the Account
     * entry reads its first element.
     */
    List<SubcribeProfile> allprofiles = new ArrayList<>();

    /**
     * Replaced by a new adapter on every updateSubprofile call.
     */
    IBKRecyclerAdapter adapter;
    private Unbinder unbinder;
    /**
     * Kept so updateSubprofile can remove the previous listener before adding a new one; without
     * that, each refetch would add another listener and one tap would fire all of them.
     */
    private RecyclerView.OnItemTouchListener touchListener;



    public MoreFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Inflates fragment_more without attaching it to the container, since the fragment manager
     * attaches the returned view, then binds the annotated fields and keeps the Unbinder for
     * onDestroyView.
     */
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        becomeAnAgent.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        // Runs before any click handler is set, so User.getInstance in becomeAnAgentAction always
        // runs after this load.
        User.loadUser(getActivity());
        User.getInstance();

        mySharedPreferences = new MySharedPreferences(getActivity());

        // Opens the sign-in screen; finishAffinity then closes the host activity and the
        // activities below it in the task with the same affinity, so Back cannot return here.
        signOut.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SigninActivity.class));
            getActivity().finishAffinity();
        });

        help.setOnClickListener(v -> startActivity(new Intent(getActivity(), HelpWebView.class)));

        manageAccount.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ManageAccountPopup.class);
            // Sends the displayed list, including the add placeholder whenever fewer than four
            // profiles were fetched, as one JSON string under the sub_profiles key; before the
            // first successful fetch this is an empty JSON array.
            intent.putExtra("sub_profiles", RetrofitService.scalarconvert().toJson(profiles));
            startActivity(intent);
        });

        appSettings.setOnClickListener(v -> startActivity(new Intent(getActivity(), AppSettings.class)));

        mylist.setOnClickListener(v -> startActivity(new Intent(getActivity(), MyList.class)));

        account.setOnClickListener(v -> {
            // Does nothing if this is tapped before a fetch succeeds or if the server returned no
            // profiles. The first entry of "Profiles" is used as the main profile.
            if (allprofiles.isEmpty()) return;
            // The fetch callback appends subProfiles after Profiles, so index 0 falls on a sub
            // profile only when the Profiles part was empty.
            SubcribeProfile motherProfile = allprofiles.get(0);
            Gson gson = RetrofitService.scalarconvert();
            Intent toEdit = new Intent(getContext(), Account.class);
            String profStr = gson.toJson(motherProfile);
            // Account receives the profile as JSON under Constant.SUB_PROFILE, the same key
            // updateSubprofile uses when it opens SubProfileEdit.
            toEdit.putExtra(Constant.SUB_PROFILE, profStr);
            startActivity(toEdit);
        });

        becomeAnAgent.setOnClickListener(v -> becomeAnAgentAction());

        dashboard.setOnClickListener(v -> startActivity(new Intent(getActivity(), Dashboard.class)));

        topup.setOnClickListener(v -> startActivity(new Intent(getActivity(), TopUp.class)));

        fectchSubProfiles();

    }

    /**
     * Sets the agent flag on the shared user and saves it before the restart, so the flag is
     * stored by the time the host activities are closed; the restart is the same as for sign out.
     */
    private void becomeAnAgentAction() {
        User u = User.getInstance();
        u.setAgent(true);
        u.saveUser(getContext());
        startActivity(new Intent(getActivity(), SigninActivity.class));
        getActivity().finishAffinity();
    }


    /**
     * Replaces whatever is in R.id.container with the given fragment and puts the transaction on
     * the back stack, so Back restores the previous fragment.
     */
    private void clickedOn(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.container, fragment)
                .commit();
    }


    /**
     * Requests the profiles asynchronously with the token in BaseActivity.testAuthToken and shows
     * the host's progress indicator until either callback runs. The host activity must be a
     * BaseActivity, or the cast below throws ClassCastException.
     */
    public void fectchSubProfiles() {
        //test Authtoken
        Call<ProfilesResponse> responseCall = RetrofitService.initializer().getSubProfiles(BaseActivity.testAuthToken);

        BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress();

        responseCall.enqueue(new Callback<ProfilesResponse>() {
            @Override
            public void onResponse(Call<ProfilesResponse> call, Response<ProfilesResponse> response) {
                // The indicator is hidden before the status check so it also goes away on an error
                // status; such a response leaves the current lists untouched.
                activity.hideProgress();
                if (response.isSuccessful()) {
                    // The Profiles list from the body is extended in place with subProfiles, so
                    // main profiles come first; for example, 1 profile and 2 sub profiles give a
                    // list of 3 with the main one at index 0.
                    List<SubcribeProfile> profiles = response.body().Profiles;
                    profiles.addAll(response.body().subProfiles);


                    updateSubprofile(profiles);
                }
            }

            @Override
            public void onFailure(Call<ProfilesResponse> call, Throwable t) {
                // A network or conversion failure only hides the indicator; the lists stay as they
                // were and no retry is made.
                activity.hideProgress();
            }
        });

    }

    /**
     * Rebuilds the layout manager, the touch listener and the adapter on every call. Each call
     * removes the previous item-touch listener before adding the new one.
     */
    public void updateSubprofile(List<SubcribeProfile> profiles12) {

        // Stores a reference to the caller's list, not a copy, so later changes to that list also
        // show in allprofiles.
        allprofiles = profiles12;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal orientation lays the profiles out as one scrolling row.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (touchListener != null) recyclerView.removeOnItemTouchListener(touchListener);
        touchListener = new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes profiles, the same list the adapter shows, so it can land
                // on the add placeholder. Only that placeholder reacts: tapping it opens
                // SubProfileEdit with the placeholder as JSON, while taps on real profiles do
                // nothing here.
                SubcribeProfile profile = profiles.get(position);
                Gson gson = RetrofitService.scalarconvert();

                if (profile.isDummy) {
                    Intent toEdit = new Intent(getContext(), SubProfileEdit.class);
                    String profStr = gson.toJson(profile);
                    toEdit.putExtra(Constant.SUB_PROFILE, profStr);
                    startActivity(toEdit);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        recyclerView.addOnItemTouchListener(touchListener);

        new IBKRecyclerAdapter(getActivity());
        // The bind callback for each row sets the name and picks the image: the add icon for the
        // placeholder, or otherwise the avatar loaded through Glide.
        adapter = new IBKRecyclerAdapter(R.layout.faces_adapter_item, (holder, position) -> {
            holder.itemView.setOnClickListener(view -> onclick(position));


            TextView title = holder.itemView.findViewById(R.id.title);
            SubcribeProfile profile = profiles.get(position);
            title.setText(profile.name);


            ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);

            if (profile.isDummy)
                thumbnail.setImageResource(R.drawable.ic_add_icon_black);
            else {
                // Glide shows smilley0 until the avatar arrives, first shows a half-size load of
                // the same image, and caches both the source data and the transformed result on
                // disk.
                Glide.with(Objects.requireNonNull(thumbnail.getContext()))
                        .load(profile.avatar)
                        .placeholder(R.drawable.smilley0)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thumbnail);
            }

        });

        recyclerView.setAdapter(adapter);

        // The adapter is attached before the list is refilled; swapItems at the end gives it the
        // final contents.
        profiles.clear();
        profiles.addAll(profiles12);

        // Adds one placeholder named add when fewer than four profiles came back: with 3 fetched,
        // the row shows 4 items ending in add, while with 4 or more it shows only the profiles.
        if (profiles.size() < 4) { //we need to add the add button
            SubcribeProfile addONe = new SubcribeProfile();
            addONe.isDummy = true;
            addONe.name = "add";
            profiles.add(addONe);
        }

        adapter.swapItems(profiles);
    }

    public void onclick(int position) {

    }

    /**
     * Every returning result, whatever its request or result code, clears the displayed list and
     * starts a new fetch, which rebuilds the adapter when it succeeds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        profiles.clear();
        fectchSubProfiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the ButterKnife-bound fields to null; a second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
    }
}
