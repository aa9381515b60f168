/*
 * Exports every stored event as a CSV or HTML file and offers a small drop-down menu that opens
 * the settings. onActivityCreated opens a cursor over all events and a grid whose click stores the
 * chosen position and goes through CheckPermissions to proceedAfterPermission, which runs the
 * matching exporter on that shared cursor. Each exporter builds the whole file as one string;
 * below Android 11 Utils.SaveToFile writes it, while from Android 11 it is kept in fileContent and
 * the activity is asked for a target, after which createInvoice writes it to the Uri it receives.
 * gridClickedPosition, cursor and fileContent carry state between these steps.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExportFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Opened once in onActivityCreated and reused by each export, which rewinds it first.
     */
    Cursor cursor;
    Resources resources;
    /**
     * Base of the exported file names, set to the app name; the exporters add ".csv" or ".html".
     */
    String fileName="";
    /**
     * On Android 11 and later, the export text waits here until the activity passes a target Uri
     * to createInvoice. It is kept in the saved state, as the activity may be recreated meanwhile.
     */
    String fileContent="";
    boolean hasWhereCondition = false;
    /**
     * Grid position of the chosen format, 0 for CSV and 1 for HTML; -1 until a cell is tapped,
     * which matches no case in proceedAfterPermission.
     */
    int gridClickedPosition=-1;
    Context context;
    PopupWindow popupWindowDogs;
    /**
     * Menu entries as "label::resource id", split apart again in dogsAdapter and onItemClick.
     */
    String[] popUpContents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   setHasOptionsMenu(true);
     return inflater.inflate(R.layout.tools, container,false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps pending export text across recreation; onActivityCreated reads it back.
        outState.putString("fileContent", fileContent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Utils.setTitleFont((TextView) getView().findViewById(R.id.title),getContext(),true);
        resources = getResources();
        context=getContext();
        fileName=resources.getString(R.string.app_name);
        if (savedInstanceState != null) {
            fileContent = savedInstanceState.getString("fileContent", "");
        }

        ArrayList<Integer> gridNames = new ArrayList<>();
        ArrayList<Integer> gridIcons = new ArrayList<>();
        // The order of these two entries sets the grid positions that proceedAfterPermission
        // switches on.
        gridNames.add(R.string.export_csv);
        gridNames.add(R.string.export_html);
        gridIcons.add(R.drawable.csv_icon);
        gridIcons.add(R.drawable.html_icon);
        String sorOrder=Event.DEFAULT_SORT_ORDER;
        // No selection, so all events are read, in Event's default order.
        cursor=context.getContentResolver( ).query(Event.CONTENT_URI,CalendarStyleFragment.PROJECTION,null,null, sorOrder);
        // The activity then manages the cursor's lifecycle.
        getActivity().startManagingCursor(cursor);

        GridView gridview = (GridView)  getView().findViewById(R.id.gridview);
        gridview.setAdapter(new GridListAdapter(getContext(), gridNames,gridIcons));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View v, int position, long id) {
// Stored in the field because proceedAfterPermission reads the choice from there, not from a
// parameter.
gridClickedPosition=position;
              CheckPermissions();
            }
        });

         List<String> popMenu = new ArrayList<String>();
        // The visible label and the string's resource id are joined with "::"; onItemClick
        // compares that id to pick the action.
        popMenu.add(getString(R.string.settings)+"::"+R.string.settings);

        popUpContents = new String[popMenu.size()];
        popMenu.toArray(popUpContents);

        // Built once and shown again each time the menu view is tapped.
        popupWindowDogs = popupWindowDogs();
        TextView menu=(TextView) getView().findViewById(R.id.more);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowDogs.showAsDropDown(v, -1, 0);
            }
        });

        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        View headerView = getView().findViewById(R.id.header);
        // The header takes the top and side insets so it clears the system bars and any cutout;
        // the content view takes only the side insets.
        ViewCompat.setOnApplyWindowInsetsListener(headerView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, 0);
            getView().findViewById(R.id.content).setPadding(systemInsets.left, 0, systemInsets.right,0);
            return insets;
        });
    }

void exportPDF(Cursor cursor) {
}
    /**
     * Writes one line per event: name, date, phone and email. The date leaves out the year unless
     * IS_YEAR_AVAILABLE is 2. A null or literal "null" phone or email becomes a space. An empty
     * cursor only shows a toast.
     */
    void exportCSV(Cursor cursor) {
        HashMap<String, List<String>> headers = new HashMap<>();
        HashMap<String, HashMap<String, String>> children = new HashMap<>();
        // This local text shadows the fileContent field; the field is set only just before the
        // Android 11 save.
        String fileContent="";
        String translatedHeader;
      translatedHeader =resources.getString(R.string.name)+","+ resources.getString(R.string.event_date)+ "," + resources.getString(R.string.phone_number) + "," + resources.getString(R.string.email)+"\n";

        fileContent = fileContent + translatedHeader;
        if (cursor.getCount() > 0) {
            // The cursor is shared with earlier exports and may sit past its last row, so it is
            // moved back to the first.
            cursor.moveToFirst();
            String name, phone_num = "", email = "", date = "";
            for (int i = 0; i < cursor.getCount(); i++) {
                name=cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME))+" "+cursor.getString(cursor.getColumnIndex(Event.LAST_NAME));
                   // DATE_OF_BIRTH is read as a long and passed to DateSerializer, whose day,
                   // month and year fill the date column.
                   DateSerializer   date_of_birth = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.DATE_OF_BIRTH)));

                int year = date_of_birth.getYear();
                int month = date_of_birth.getMonth();
                int date_day = date_of_birth.getDay();
                if(cursor.getInt(cursor.getColumnIndex(Event.IS_YEAR_AVAILABLE ))==Utils.IS_YEAR_AVAILABLE)
                { date = date_day+" "+Utils.getMonthAsString(month,getContext())+" "+year;}
                else {
                    date = date_day+" "+Utils.getMonthAsString(month,getContext());
                }
                email=cursor.getString(cursor.getColumnIndex(Event.EMAIL));
                phone_num=cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER));
                if(email==null|| "null".equals(email))
                {
                    email=" ";
               }
                if(phone_num==null||"null".equals(phone_num)){
                    phone_num=" ";
               }

                // Name, phone and email go through csvField while the date goes in as built; a
                // name Ann "Jo" Lee is written as "Ann ""Jo"" Lee", quotes included.
                String line=csvField(name)+","+date+","+ csvField(phone_num)+","+csvField(email)+"\n";
                fileContent = fileContent +line;
                cursor.moveToNext();
            }
            // From Android 11 the text waits in the field; SaveToFile_API30 gets only the file
            // name and MIME type, and the write happens later in createInvoice.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                this.fileContent=fileContent;
                ((TabView) getActivity()).SaveToFile_API30(fileName + ".csv", "text/csv");
            } else {
                    Utils.SaveToFile(getContext(), resources, fileName + ".csv", fileContent);
            }

        } else {
            Toast.makeText(getContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
        }
    }

    void exportHTML(Cursor cursor) {
        HashMap<String, List<String>> headers = new HashMap<>();
        HashMap<String, HashMap<String, String>> children = new HashMap<>();
  String fileContent="";
        String translatedHeader = "";
        // The title and table header row come first; rows are appended in the loop, and the table
        // and page are closed only when there are events.
        String tagHeader = "<html><body><center><h1 style='color:#168da5;'>" + resources.getString(R.string.app_name) + "</h1><br/><br/>";
        translatedHeader =
                tagHeader + "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>" + "<tr  bgcolor='#168da5' style='color: white;'>";
        translatedHeader= translatedHeader + "<td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.name) + "</b></td><td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.event_date) + "</b></td><td style='border:1px solid #e3e3e3;'><b>" +resources.getString(R.string.phone_number) + "</b></td><td style='border:1px solid #e3e3e3;'><b>" + resources.getString(R.string.email) + "</b></td>";;
        translatedHeader = translatedHeader + "</tr>";
        // With no events no file is produced, only a toast.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String name, mobile = "", email = "", date = "";
            for (int i = 0; i < cursor.getCount(); i++) {
                name=cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME))+" "+cursor.getString(cursor.getColumnIndex(Event.LAST_NAME));
                DateSerializer   date_of_birth = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.DATE_OF_BIRTH)));

                int year = date_of_birth.getYear();
                int month = date_of_birth.getMonth();
                int date_day = date_of_birth.getDay();
                // Same date rule as exportCSV: the year is added only when the flag equals
                // Utils.IS_YEAR_AVAILABLE.
                if(cursor.getInt(cursor.getColumnIndex(Event.IS_YEAR_AVAILABLE ))==Utils.IS_YEAR_AVAILABLE)
                { date = date_day+" "+Utils.getMonthAsString(month,getContext())+" "+year;}
                else {
                    date = date_day+" "+Utils.getMonthAsString(month,getContext());
                }
                email=cursor.getString(cursor.getColumnIndex(Event.EMAIL));
                mobile=cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER));
                if(email==null|| "null".equals(email))
                {
                    email=" ";
                }
                if(mobile==null||"null".equals(mobile)){
                    mobile=" ";
                }

                // Alternate row background colours
                if (i % 2 == 0) {
                    translatedHeader = translatedHeader + "<tr bgcolor='#ffffff'>";
                } else {
                    translatedHeader = translatedHeader + "<tr bgcolor='#f6f6f6'>";
                }
                // Name, phone and email go through TextUtils.htmlEncode, so characters such as <
                // and & show as text in the page; the date is inserted as built.
                String detail = "<td style='border:1px solid #e3e3e3;'><b>" + TextUtils.htmlEncode(name) + "</b></td><td style='border:1px solid #e3e3e3;'><b>" + date + "</b></td><td style='border:1px solid #e3e3e3;'><b>" + TextUtils.htmlEncode(mobile) + "</b></td><td style='border:1px solid #e3e3e3;'><b>" + TextUtils.htmlEncode(email) + "</b></td>";
                translatedHeader = translatedHeader + detail;
                translatedHeader = translatedHeader +"</tr>";
                cursor.moveToNext();
            }
            translatedHeader = translatedHeader + "</table>";
            translatedHeader=translatedHeader + "</center></body></html>";
            fileContent = fileContent + translatedHeader;
            // Same two save paths as exportCSV, with the .html name and the text/html type.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                this.fileContent=fileContent;
                ((TabView) getActivity()).SaveToFile_API30(fileName+".html", "text/html");
            } else {
                Utils.SaveToFile(getContext(), resources, fileName + ".html", fileContent);
            }
        } else {
            Toast.makeText(getContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();
        }
    }

    void CheckPermissions()
    {
        // API 30 is Android 11; from there the export runs at once, below it the activity's
        // CheckExportPermissions is called with TabView.EXPORT_CALL.
        if(Build.VERSION.SDK_INT>=30) {
                   proceedAfterPermission();
        }
        else  ((TabView) getActivity()).CheckExportPermissions(TabView.EXPORT_CALL);
    }

    void proceedAfterPermission ()  {
        // The toast is shown before the export runs on the calling thread.
        Toast.makeText(getContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
                // Cases follow the order of the grid entries built in onActivityCreated.
                switch (gridClickedPosition) {
                    case 0: {
                        exportCSV(cursor);
                        if (hasWhereCondition) {
                            getActivity().finish();
                        }
                        break;
                    }
                    case 1: {
                        exportHTML(cursor);
                        if (hasWhereCondition) {
                            getActivity().finish();
                        }
                        break;
                    }
                    case 2: {
                        exportPDF(cursor);

                        if (hasWhereCondition) {
                            getActivity().finish();
                        }
                        break;
                    }
                }
    }

    public PopupWindow popupWindowDogs() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(getContext());

        // the drop down list is a list view
        ListView listViewDogs = new ListView(getContext());

        // set our adapter and pass our pop up window contents
        listViewDogs.setAdapter(dogsAdapter(popUpContents));

        // set the item click listener
        listViewDogs.setScrollingCacheEnabled(false);
        // The fragment itself is the listener, so menu taps go to its onItemClick.
        listViewDogs.setOnItemClickListener((AdapterView.OnItemClickListener) this);

        // some other visual settings
        popupWindow.setFocusable(true);
        // 160 dp turned into pixels for the current screen density.
        popupWindow.setWidth(GetDipsFromPixel(160, getResources()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);

        return popupWindow;
    }

    /**
     * get list and covert to view
     */
    private ArrayAdapter<String> dogsAdapter(String[] objects) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, objects) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // Every entry must contain "::", or parts[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] parts = getItem(position).split("::");
                String strName = parts[0];
                String strTag = parts[1];

                // A new TextView is built on each call; convertView is not reused.
                TextView textView = new TextView(getContext());
                textView.setText(strName);
                // The tag holds the resource id as text for onItemClick to parse.
                textView.setTag(strTag);
                textView.setTextSize(20f);
                textView.setPadding(10, 10, 10, 10);

                textView.setTextColor(Color.WHITE);
                return textView;

            }

        };

        return adapter;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A 10 ms fade-in on the tapped row before the menu closes.
        Animation a = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        a.setDuration(10);
        view.startAnimation(a);
        popupWindowDogs.dismiss();


        // Turns the tag set in dogsAdapter back into the resource id; a tag that is not a number
        // throws NumberFormatException.
        int clickUniqueId = Integer.parseInt(((TextView) view).getTag().toString());
        if (clickUniqueId == R.string.settings) {
            Intent i = new Intent(context, Preferences.class);
            startActivity(i);
        }

    }

    /**
     * A field holding a comma, quote or line break is quoted, with its quotes doubled, so it stays
     * one CSV column. Other fields are written as they are.
     */
    static String csvField(String field) {
        // (?s) lets . match line breaks, so matches, which must cover the whole field, also
        // succeeds when more lines follow the special character; "a,b" becomes "\"a,b\"".
        return field.matches("(?s).*[,\"\r\n].*") ? "\"" + field.replace("\"", "\"\"") + "\"" : field;
    }

    /**
     * get pixels
     */
    public static int GetDipsFromPixel(int dips, Resources resources) {
        // Get the screen's density scale
        final float scale = resources.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }


    /**
     * Writes fileContent to the Uri supplied on Android 11 and later, using the platform default
     * charset, which is UTF-8 on Android. A null descriptor writes nothing and shows no message,
     * and an IOException shows that the save failed.
     */
    public void createInvoice(Uri uri)
    {
        //save the content
        try {
            // Mode "w" opens the chosen document for writing.
            ParcelFileDescriptor pfd = getContext().getContentResolver()
                    .openFileDescriptor(uri, "w");
            if (pfd != null){
                // we get a stream to write the content
                FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());
                // set the string containing the invoice as the content
                try {
                    fileOutputStream.write(fileContent.getBytes());
                } finally {
                    // The finally closes the stream and the descriptor even when write throws, and
                    // the IOException still reaches the catch below.
                    fileOutputStream.close();
                    pfd.close();
                }
                // Shown only after the write and both closes succeed.
                Toast.makeText(context,"Saved",Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context,"Save failed",Toast.LENGTH_SHORT).show();
        }
    }
}
