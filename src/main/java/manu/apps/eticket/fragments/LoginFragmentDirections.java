/*
 * Supplies navigation directions for the login screen; its single factory returns an argument-free
 * action leading to the ticketing destination.
 */
package manu.apps.eticket.fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import manu.apps.eticket.R;

public class LoginFragmentDirections {
    /**
     * The private constructor blocks instantiation; callers use the static factory only.
     */
    private LoginFragmentDirections() {
    }

    public static NavDirections actionLoginToTicketing() {
        return new ActionOnlyNavDirections(R.id.action_login_to_ticketing);
    }
}
