package ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists the names of the compounding periods.
 */
public class PeriodAdapter extends ArrayAdapter<String> {

    public PeriodAdapter(Context context, int layout, PeriodOptions options) {
        super(context, layout, options.names);
    }
}
