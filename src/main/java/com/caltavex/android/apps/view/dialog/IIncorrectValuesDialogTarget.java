/*
 * Controller actions that IncorrectValuesDialog binds to its buttons.
 */
package com.caltavex.android.apps.view.dialog;

public interface IIncorrectValuesDialogTarget
{
    void solveCell();

    void solvePuzzle();

    void clearIncorrectFields();

    void ShowIncorrectFields();
}
