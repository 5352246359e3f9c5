/*
 * Handles the confirm button of a save-log dialog. It reads the trimmed name from the field,
 * builds a fallback name when needed, and saves the log under that name.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.EditText;

import app.tasks.TextHelper;

import java.io.File;

public final class FileNameConfirmListener implements DialogInterface.OnClickListener {
   public final EditText nameField;
   public final MainScreen owner;
   public final File file;
   public final boolean useDefault;
   public final String baseName;

   public FileNameConfirmListener(EditText nameField, MainScreen owner, File file, boolean useDefault, String baseName) {
      this.nameField = nameField;
      this.owner = owner;
      this.file = file;
      this.useDefault = useDefault;
      this.baseName = baseName;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String chosen = TextHelper.trimmedText(this.nameField);
      MainScreen page = this.owner;
      boolean useDefault = this.useDefault;
      String base = this.baseName;
      // Only an empty name without useDefault gets a generated one; for example, base "run" and
      // nextLogNumber 4 give "run-4". With useDefault set, an empty name goes to saveLog as it is.
      if (!useDefault && chosen.length() == 0) {
         chosen = base + "-" + page.nextLogNumber(base);
      }

      page.saveLog(this.file, chosen, base);
   }
}
