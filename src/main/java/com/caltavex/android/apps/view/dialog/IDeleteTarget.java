/*
 * Callback that a delete dialog invokes with the index of the element whose removal was confirmed.
 */
package com.caltavex.android.apps.view.dialog;

public interface IDeleteTarget
{
    void Delete(int elemID);
}
