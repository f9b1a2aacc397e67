/*
 * Screen where the user picks between student candidate and recruiter, then commits the choice
 * with Continue. The pending choice lives in mNewRole. It is compared with the role read from
 * RoleAccessor at creation, and it is written back and returned as a result only when it differs.
 * The recruiter role can be guarded by an employer code. While the lock is required and a code is
 * set, tapping recruiter opens EmployerLockedDialogFragment instead, and its onCodeSubmit callback
 * selects recruiter on a match. Launch flags arrive as createIntent extras and survive recreation
 * through the saved-instance Bundle.
 */
package com.draravan.cfpapp.views.roleSelection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;
import com.draravan.cfpapp.provider.RoleAccessor;
import com.draravan.cfpapp.utils.CFPStringUtils;
import com.draravan.cfpapp.views.EmployerLockedDialogFragment;

public class RoleSelectionActivity extends AppCompatActivity implements
        EmployerLockedDialogFragment.Listener {
    private static final String ARG_DISMISSIBLE = "ARG_DISMISSIBLE";
    private static final String ARG_ROLE = "ARG_ROLE";
    private static final String ARG_EMPLOYER_LOCK_CODE = "ARG_EMPLOYER_LOCK_CODE";
    private static final String ARG_EMPLOYER_LOCK_CODE_REQUIRED = "ARG_EMPLOYER_LOCK_CODE_REQUIRED";

    /**
     * Same value as Activity.RESULT_OK (-1), so a caller checking for RESULT_OK also sees a role
     * change.
     */
    public static final int RESULT_ROLE_CHANGED = -1;
    public static final int REQUEST_SELECTED_ROLE = 1337;

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();

    private RoleBorderCardView mBtnStudent;
    private RoleBorderCardView mBtnRecruiter;
    private Button mBtnContinue;

    private boolean mIsDismissible;
    private String mEmployerLockCode;
    /**
     * Cleared once the correct code is entered and saved in the Bundle, so the lock stays open
     * after recreation.
     */
    private boolean mEmployerLockCodeRequired = false;
    /**
     * The role highlighted on screen and committed on Continue.
     */
    private Role mNewRole;
    private Role mOriginalRole;

    public static Intent createIntent(FragmentActivity fragmentActivity, boolean isDismissible,
                                      boolean employerLockCodeRequired, String employerLockCode) {
        Intent intent = new Intent(fragmentActivity.getBaseContext(), RoleSelectionActivity.class);
        intent.putExtra(ARG_DISMISSIBLE, isDismissible);
        intent.putExtra(ARG_EMPLOYER_LOCK_CODE_REQUIRED, employerLockCodeRequired);
        intent.putExtra(ARG_EMPLOYER_LOCK_CODE, employerLockCode);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        setContentView(R.layout.role_selection_view);
        // Read on every creation, including after recreation, so onContinueSelected always
        // compares against the stored role and not a Bundle value.
        mOriginalRole = RoleAccessor.getInstance().getCurrentRole();

        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mIsDismissible = getIntent().getBooleanExtra(ARG_DISMISSIBLE, false);
                mEmployerLockCode = getIntent().getStringExtra(ARG_EMPLOYER_LOCK_CODE);
                mEmployerLockCodeRequired = getIntent()
                        .getBooleanExtra(ARG_EMPLOYER_LOCK_CODE_REQUIRED, false);
            }

            // Example: on a first run the stored role is NONE, so STUDENT is preselected. Pressing
            // Continue without tapping anything then saves STUDENT, because it differs from NONE.
            if (RoleAccessor.getInstance().isCurrentRole(Role.NONE)) {
                mNewRole = Role.STUDENT;
            } else {
                mNewRole = mOriginalRole;
            }
        } else {
            mIsDismissible = savedInstanceState.getBoolean(ARG_DISMISSIBLE);
            mEmployerLockCodeRequired = savedInstanceState.getBoolean(ARG_EMPLOYER_LOCK_CODE_REQUIRED);
            mEmployerLockCode = savedInstanceState.getString(ARG_EMPLOYER_LOCK_CODE);
            // The restored selection takes precedence over the stored role, keeping an uncommitted
            // choice across rotation.
            mNewRole = (Role) savedInstanceState.getSerializable(ARG_ROLE);
        }

        setupToolBar();
        // setupButtons must run before setupSelectionForRole, because it assigns the card fields
        // that the switch dereferences.
        setupButtons();
        setupSelectionForRole(mNewRole);
        cfpAnalytics.tagScreen(this, CFPAnalyticsScreen.SELECT_ROLE);
        cfpAnalytics.logScreenViewedEventForScreenName(CFPAnalyticsScreen.SELECT_ROLE);
    }

    private void setupSelectionForRole(final Role newRole) {
        switch (newRole) {
            case RECRUITER:
                mBtnRecruiter.setAsSelected();
                mBtnStudent.setAsUnselected();
                break;

            case STUDENT:
                mBtnStudent.setAsSelected();
                mBtnRecruiter.setAsUnselected();
                break;

            // Neither card is highlighted in this case.
            case NONE:
                mBtnStudent.setAsUnselected();
                mBtnRecruiter.setAsUnselected();
                break;

            default:
                break;
        }
    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tbSelectRole);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // When the screen is not dismissible, there is no close icon and onBackPressed ignores
        // back, so Continue is the only way out.
        if (mIsDismissible) {
            toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void setupButtons() {
        mBtnStudent = (RoleBorderCardView) findViewById(R.id.btnStudentCandidate);
        mBtnRecruiter = (RoleBorderCardView) findViewById(R.id.btnRecruiter);
        mBtnContinue = (Button) findViewById(R.id.btnContinue);

        mBtnStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleSelectionActivity.this.onRoleSelected(Role.STUDENT);
            }
        });

        mBtnRecruiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleSelectionActivity.this.onRoleSelected(Role.RECRUITER);
            }
        });

        // mNewRole is read at click time, not when the listener is created, so Continue commits
        // the latest selection, including one unlocked through the dialog.
        mBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleSelectionActivity.this.onContinueSelected(mNewRole);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_DISMISSIBLE, mIsDismissible);
        outState.putBoolean(ARG_EMPLOYER_LOCK_CODE_REQUIRED, mEmployerLockCodeRequired);
        outState.putString(ARG_EMPLOYER_LOCK_CODE, mEmployerLockCode);
        outState.putSerializable(ARG_ROLE, mNewRole);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed unless the screen was launched as dismissible.
        if (mIsDismissible) {
            super.onBackPressed();
        }
    }

    private void onRoleSelected(final Role role) {
        // The lock applies only when both the flag is set and a non-empty code was supplied. An
        // empty code lets recruiter be selected directly. A locked tap does not change mNewRole;
        // the dialog result decides.
        if (role.equals(Role.RECRUITER) && mEmployerLockCodeRequired
                && !CFPStringUtils.isEmpty(mEmployerLockCode)) {

            presentEmployerLockDialog();
        } else {
            mNewRole = role;
            setupSelectionForRole(role);
        }
    }

    private void onContinueSelected(final Role newRole) {
        // Example: the original role is STUDENT and the user picks RECRUITER. The new role is
        // persisted, "userRole"=RECRUITER is returned with RESULT_ROLE_CHANGED, and analytics logs
        // the change. If the user picks STUDENT again, no result is set and the activity just
        // finishes.
        if (!mOriginalRole.equals(newRole)) {
            RoleAccessor.getInstance().setCurrentRole(newRole);

            Intent intent = new Intent();
            intent.putExtra("userRole", newRole.name());
            setResult(RESULT_ROLE_CHANGED, intent);

            cfpAnalytics.logNewRoleSelected(mOriginalRole, newRole);
        }

        finish();
    }

    private void presentEmployerLockDialog() {
        EmployerLockedDialogFragment dialogFragment =
                EmployerLockedDialogFragment.newInstance(getString(R.string.lock_dialog_recruiter_lock_message), true);
        dialogFragment.show(getSupportFragmentManager(),
                EmployerLockedDialogFragment.class.getSimpleName());
    }

    /**
     * A match selects recruiter and clears the lock requirement, so later recruiter taps skip the
     * dialog.
     */
    @Override
    public void onCodeSubmit(String employerSubmittedCode) {
        if (employerSubmittedCode.equals(mEmployerLockCode)) {
            mNewRole = Role.RECRUITER;
            mEmployerLockCodeRequired = false;
            setupSelectionForRole(mNewRole);
        } else {
            // On a mismatch, a new dialog is shown with the rejected code and false, where the
            // first dialog passed only the message and true.
            EmployerLockedDialogFragment dialogFragment = EmployerLockedDialogFragment.
                    newInstance(employerSubmittedCode, getString(R.string.lock_dialog_recruiter_lock_message), false);
            dialogFragment.show(getSupportFragmentManager(),
                    EmployerLockedDialogFragment.class.getSimpleName());
        }
    }
}
