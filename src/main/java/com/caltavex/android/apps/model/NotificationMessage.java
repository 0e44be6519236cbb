/*
 * Holds one notification's display content, the action it triggers with that action's parameter,
 * and a read flag. Title, image type, action, parameter and font size are fixed at creation, while
 * body, read state and index can change later. The constructor does not set the index, so it stays
 * 0 until SetIndex is called.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;

/**
 * A message of the home screen's notification centre; saved with the UserData.
 */
public class NotificationMessage implements Serializable {
    /**
     * Kept fixed so saved messages still load after a field is added; the new field then takes its
     * default.
     */
    private static final long serialVersionUID = 1L;

    private final String imageType;
    private final String title;
    private String body;
    private final String action;
    private final String actionParam;
    private final int fontSize;
    private boolean read;
    private int index;

    public NotificationMessage(String imageType, String title, String body, String action, String actionParam, int fontSize, boolean read) {
        this.imageType = imageType;
        this.title = title;
        this.body = body;
        this.action = action;
        this.actionParam = actionParam;
        this.fontSize = fontSize;
        this.read = read;
    }

    public boolean IsRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public int GetIndex() { return index; }
    public void SetIndex(int index) { this.index = index; }
    public String GetBody() { return body; }
    public void SetBody(String body) { this.body = body; }
    public String GetImageType() { return imageType; }
    public String GetTitle() { return title; }
    public String GetAction() { return action; }
    public String GetActionParam() { return actionParam; }
    public int GetFontSize() { return fontSize; }
}
