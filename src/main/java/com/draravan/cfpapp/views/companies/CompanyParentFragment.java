/*
 * Serves as the companies navigation tab. It inflates a container layout and, when attached, adds
 * a CompanyDashFragment through its child fragment manager, tagged and back-stacked by that
 * fragment's class name. Tab selection and back presses are passed to the children:
 * handleSelection finds the dashboard by that tag, and back presses go to whichever child is on
 * top if it implements BackPressedInterface.
 */
package com.draravan.cfpapp.views.companies;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.TitleOverrides;
import com.draravan.cfpapp.utils.FragmentUtils;
import com.draravan.cfpapp.views.BackPressedInterface;
import com.draravan.cfpapp.views.NavTabFragment;

public class CompanyParentFragment extends NavTabFragment {

    private static final String TAG = "COMPANY_PARENT_FRAG";
    /**
     * The fully qualified class name, returned by getBackstackName.
     */
    public static final String BACKSTACK_NAME = CompanyParentFragment.class.getName();

    @Override
    public boolean handleOnBackPressed() {
        // When there is no top child, or it does not implement BackPressedInterface, this returns
        // true and does nothing else.
        Fragment fragment = FragmentUtils.getTopFragmentInStack(this, false);
        if (fragment != null && fragment instanceof BackPressedInterface){
            return ((BackPressedInterface) fragment).handleOnBackPressed();
        }
        return true;
    }

    @Override
    public void logAnalyticEvents() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WARNING: Do not spawn fragment controller in here! Do it in onAttach instead!
    }

    @Override
    public void updateDrawablesColors(){
    }

    @Override
    public void updateTitleTextViews() {

    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_companies, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // executePendingTransactions runs the add at once, so handleSelection can find the
        // dashboard by its tag immediately after attachment.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        CompanyDashFragment innerFragment = new CompanyDashFragment();

        tx.add(R.id.companyFragmentContainer, innerFragment, innerFragment.getClass().getName());
        tx.addToBackStack(innerFragment.getClass().getName());
        tx.commit();

        fm.executePendingTransactions();
    }

    @Override
    public void handleSelection() {
        FragmentManager fm = getChildFragmentManager();
        // Null before the dashboard has been added, in which case the selection is ignored.
        CompanyDashFragment companyDashFragment = (CompanyDashFragment) fm.findFragmentByTag(CompanyDashFragment.class.getName());
        if (companyDashFragment != null) {
            companyDashFragment.onHandleSelection();
        }
    }

    @Override
    public Drawable getIcon(){
        Drawable icon;
        // Below Lollipop the vector icon is built with VectorDrawableCompat; newer versions load
        // it through getDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_business_header_grey_24dp, null);
        } else {
            icon = getResources().getDrawable(R.drawable.ic_business_header_grey_24dp);
        }
        return icon;
    }

    @Override
    public String getTabName(){
       // The tab label is read through TitleOverrides rather than directly from the string
       // resource.
       return TitleOverrides.getInstance().getTitle(R.string.dashboard_companies_button_text);
    }

    @Override
    public String getBackstackName() {
        return BACKSTACK_NAME;
    }
}
