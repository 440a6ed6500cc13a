/*
 * Creates the diagnostics screens as new DiagnosticsBaseFragment instances, either from a numeric
 * pager position or from a DiagnosticsNavigationEvent destination. Both lookups cover the same ten
 * screens in the same order, the root screen at position 0 through code lookup at position 9. A
 * position and its matching destination therefore yield the same fragment class. Every call
 * constructs a new instance, and the adapter keeps no reference to what it returns.
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsBaseFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsCodeLookupFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsFutureFunctionalityFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsGeneralFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsIMMonitorsFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsRootFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsSingleCodeFragment;
import com.belralix.uscan.control.fragment.diagnostics.QuickCheckFragment;
import com.belralix.uscan.control.fragment.diagnostics.modulelist.DiagnosticsEraseCodesFragment;
import com.belralix.uscan.control.fragment.diagnostics.modulelist.DiagnosticsModuleLookupFragment;
import com.belralix.uscan.control.fragment.diagnostics.modulelist.DiagnosticsReadCodesFragment;

public class DiagnosticsFragmentPagerAdapter extends FragmentPagerAdapter {
   private FragmentManager mManager;
    public DiagnosticsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mManager = fm;
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position outside 0 to 9, so an unknown index returns null rather than
        // throwing.
        DiagnosticsBaseFragment retVal = null;

        switch(position) {
            case (0): {
                // Root fragment
                retVal = new DiagnosticsRootFragment();
                break;
            }
            case (1): {
                // Diagnostics (General) fragment
                retVal = new DiagnosticsGeneralFragment();
                break;
            }
            case (2): {
                // Read Codes
                retVal = new DiagnosticsReadCodesFragment();
                break;
            }
            case (3): {
                // Erase Codes (Clear Codes)
                retVal = new DiagnosticsEraseCodesFragment();
                break;
            }
            case (4): {
                // Module Lookup
                retVal = new DiagnosticsModuleLookupFragment();
                break;
            }
            case (5): {
                // Single Code
                retVal = new DiagnosticsSingleCodeFragment();
                break;
            }
            case (6): {
                // Quick Check
                retVal = new QuickCheckFragment();
                break;
            }
            case (7): {
                // IM Monitors
                retVal = new DiagnosticsIMMonitorsFragment();
                break;
            }
            case (8): {
                // Future Functionality
                retVal = new DiagnosticsFutureFunctionalityFragment();
                break;
            }
            case (9): {
                // Information (Code Lookup)
                retVal = new DiagnosticsCodeLookupFragment();
                break;
            }
        }

        return retVal;
    }

    /**
     * Maps a navigation target to a new fragment of the matching screen, with cases in the same
     * order as getItem. A null desired value throws NullPointerException at the switch, and a
     * constant not listed here leaves the result null.
     */
    public DiagnosticsBaseFragment getItemByDesiredDestination(DiagnosticsNavigationEvent.DesiredDestination desired){
        DiagnosticsBaseFragment retVal = null;

        switch (desired) {
            case Root: {
                // Root fragment
                retVal = new DiagnosticsRootFragment();
                break;
            }
            case General: {
                // Diagnostics (General) fragment
                retVal = new DiagnosticsGeneralFragment();
                break;
            }
            case ReadCodes: {
                // Read Codes
                retVal = new DiagnosticsReadCodesFragment();
                break;
            }
            case EraseCodes: {
                // Erase Codes (Clear Codes)
                retVal = new DiagnosticsEraseCodesFragment();
                break;
            }
            case ModuleLookup: {
                // Module Lookup
                retVal = new DiagnosticsModuleLookupFragment();
                break;
            }
            case SingleCode: {
                // Single Code
                retVal = new DiagnosticsSingleCodeFragment();
                break;
            }
            case QuickCheck: {
                // Quick Check
                retVal = new QuickCheckFragment();
                break;
            }
            case IMMonitors: {
                // IM Monitors
                retVal = new DiagnosticsIMMonitorsFragment();
                break;
            }
            case FutureFunctionality: {
                // Future Functionality
                retVal = new DiagnosticsFutureFunctionalityFragment();
                break;
            }
            case CodeLookup: {
                // Information (Code Lookup)
                retVal = new DiagnosticsCodeLookupFragment();
                break;
            }
        }
        return retVal;
    }

    /**
     * Reports zero pages to the pager framework, regardless of the ten screens getItem can build.
     */
    @Override
    public int getCount() {

        return 0;
    }

}
