/*
 * Shows the contact layout in a list screen and adds no behavior of its own.
 */
package task.u2ri6.lkn;

import android.app.ListActivity;
import android.os.Bundle;

public class ContactActivity extends ListActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.contact);
  }
}
