package app.common.ui.util;

import app.dialog.alert.MessageDialog;

public final class DialogUtils
{
    /**
     * Builds the dialog the builder describes and shows it.
     */
    public static MessageDialog showDialog(MessageDialog.Builder builder)
    {
        MessageDialog dialog = new MessageDialog(builder);
        dialog.show();
        return dialog;
    }
}
