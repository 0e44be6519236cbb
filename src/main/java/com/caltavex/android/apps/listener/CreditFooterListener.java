/*
 * Single click callback for the credit footer, with no event details.
 */
package com.caltavex.android.apps.listener;

public interface CreditFooterListener {
    void OnClick();
}
