package com.garnorex.myloc;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MapaFilesOK2 extends FragmentActivity implements LocationSource,
        LocationListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

    private  GoogleMap map;
    private static Boolean click_zona_amigo= null;
    private static String email_click_amigo_zona = null;
    private static Boolean click_icon_path= null;
    private static Integer vertion=1;


    /**
     * Returns the display name of the first contact with this email, or the trimmed email when
     * none matches.
     */
    public String getContactDisplayNameByEmail(String Email) {
        Email = Email.trim();
        Log.i("myloc", "getContactDisplayNameByEmail:"+Email+"XX");
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email));
        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID,ContactsContract.CommonDataKinds.Email.DISPLAY_NAME }, null, null, null);
        Log.i("myloc", "cantidad:"+contactLookup.getCount());
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                Log.i("myloc", "IF get contact");
                contactLookup.moveToNext();
                Email = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
            }else{
                Log.i("myloc", "Entre get contact nombre "+Email);
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return Email;
    }

//Abre la Foto del Contaco.
    public Bitmap openPhoto(long contactId) {
        // Stays null when the contact has no photo row or its blob is null.
        Bitmap Way=null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return Way;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    // decodeStream returns null for bytes it cannot decode.
                    Way=BitmapFactory.decodeStream(new ByteArrayInputStream(data));;
                    return Way;
                }
            }
        } finally {
            cursor.close();
        }
        return Way;
    }

//Obtiene la URI con el Lugar de la foto.
    private Uri getContactPhotoByEmail(String number) {
        // Looks the argument up as a phone number through PhoneLookup. Returns the photo's Data
        // URI, or null when there is no match or no photo.
        Uri contactUri = null;
        Log.e("myloc", "getContactPhotoByEmail:"+number);
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        ContentResolver cr = this.getContentResolver();
        Cursor cur = cr.query(uri, new String[] { BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                int photoID = cur.getInt(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
                // A photo id of 0 means the contact has no photo; getInt also gives 0 for a null
                // column.
                if (photoID != 0){
                    contactUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return contactUri;
    }

//Obtiene el Bitmap de la foto del contacto a partir de su email.
    private Bitmap getContactPhotoByEmail2(String Email) {
        // Stays null when no contact matches, the photo id is 0, or no stream opens.
        Bitmap bmPoto=null;
        Log.i("myloc", "getContactPhotoByEmail2 "+Email);
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(Email));
        ContentResolver cr = this.getContentResolver();
        Cursor cur = cr.query(uri, new String[] { BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
        try {
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                int photoID = cur.getInt(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
                if (photoID != 0){
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID);
                    InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
                    if (in != null) {
                        bmPoto = BitmapFactory.decodeStream(in);
                    }

                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return bmPoto;
    }



    //estos son los amigos ...
    private void setUpMapAmigo(final LatLng latlon,LatLng latlonMy, final String Email, String Texto,String Nome, Bitmap ICO_Foto,String GPS) throws IOException {
        Log.i("myloc", "SetUpMapaAmigo:");
        // This resets the path-click flag each time a friend marker is set up.
        click_icon_path=false;
        float [] Dis = new float[1];
        // The distance between the two points goes into Dis[0] in metres, so the array needs at
        // least one element.
        Location.distanceBetween(latlon.latitude, latlon.longitude, latlonMy.latitude, latlonMy.longitude,Dis);
        Log.e("myloc", "latlonMy.latitude:"+latlonMy.latitude+" latlonMy.longitude "+latlonMy.longitude);
        DecimalFormat Fdis= new DecimalFormat ("#.##", new DecimalFormatSymbols(Locale.US));
        // The distance is rounded to two decimals before it goes into the snippet, e.g. 1234.5678
        // m becomes "1234.57" and then 1234.57. The US symbols keep '.' as the separator so
        // parseDouble accepts it; with a ',' locale it would throw NumberFormatException.
        final double Distancia= Double.parseDouble( Fdis.format(Dis[0]));
        Log.e("myloc", "Distancia:"+Distancia+" desde "+Email+" Dist oroginal:"+Dis);
        String EmailOwner= Nameemail();
        BitmapDescriptor iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        // The owner's own email keeps the red marker and any other email gets green. A "GPRS"
        // source then overrides both with the resource icon.
        if  (!EmailOwner.equals(Email))
            iconamigo = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        Log.e("myloc", "Twitter 1");
        if  ("GPRS".equals(GPS))
            iconamigo = BitmapDescriptorFactory.fromResource(R.drawable.cel_verd);
        BitmapDescriptor descriptor;
        int sdk=Build.VERSION.SDK_INT;
        Log.e("myloc", "Twitter 2");

        // Custom view markers are used only while vertion is 1 and the device SDK is above 10.
        // Otherwise a default or resource icon is used.
        if (vertion==1 && sdk>10){
            Log.e("myloc", "Twitter 22");
            if (ICO_Foto!=null){
                Log.e("myloc", "Twitter 23");
                descriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(ICO_Foto, ICO_Foto.getWidth() / 3, ICO_Foto.getHeight() / 3, false));
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
                TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
                nome_pessoa.setText(Nome);
                // A "GPRS" source also swaps the frame image inside the custom marker.
                if ("GPRS".equals(GPS)){
                    Log.e("myloc", "Twitter 24");
                    ImageView IconGPRS = (ImageView) markerNew.findViewById(R.id.Image_marker);
                    Bitmap srcBitmapLocal = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.custom_marker_gprs);
                    IconGPRS.setImageBitmap(srcBitmapLocal);
                }
                Log.e("myloc", "Twitter 24");
                ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
                // The photo is shown at half its size with integer division, e.g. 96x96 becomes
                // 48x48. A side under 2 px becomes 0 and createScaledBitmap throws.
                imgPhoto.setImageBitmap(Bitmap.createScaledBitmap(ICO_Foto, ICO_Foto.getWidth() / 2, ICO_Foto.getHeight() / 2, false));
                map.addMarker(new MarkerOptions()
                        .position(latlon).title(getString(R.string.Title_Marker)+Email)
                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
                        .snippet(Texto+"&&"+Nome+"$"+String.valueOf(Distancia)+"*"));
                Log.e("myloc", "Twitter 3");
            }else{
                Log.e("myloc", "Twitter 33");
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View markerNew = inflater.inflate(R.layout.custom_marker_layout, null);
                TextView nome_pessoa = (TextView) markerNew.findViewById(R.id.nome_pessoa);
                nome_pessoa.setText(Nome);
                ImageView imgPhoto = (ImageView) markerNew.findViewById(R.id.num_txt);
                Log.e("myloc", "Twitter 34");
                Marker myMarker = map.addMarker(new MarkerOptions()
                        .position(latlon).title(getString(R.string.Title_Marker)+Email)
                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(markerNew)))
                        .snippet(Texto+"&&"+Nome+"$"+String.valueOf(Distancia)+"*"));
                Log.e("myloc", "Twitter 4");
                // Only the no-photo and fallback paths open the info window right away; the photo
                // path leaves it closed.
                myMarker.showInfoWindow();
            }
        }else{
            Log.e("myloc", "Twitter 5");
            Marker myMarker = map.addMarker(new MarkerOptions()
                    .position(latlon).title(getString(R.string.Title_Marker)+Email)
                    .icon(iconamigo)
                    .snippet(Texto+"&&"+Nome+"$"+String.valueOf(Distancia)+"*"));
            Log.e("myloc", "Twitter 6");
            myMarker.showInfoWindow();
        }


 //Info Window amigo
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker myMarker) {
                Log.i("myloc", "Entre onInfoWindowClick Amigos");
                String EmailMarker = myMarker.getTitle();
                Integer lenemail = EmailMarker.length();
                int positionPUNTOS = EmailMarker.indexOf(":");
                // The email is the text after the first ':' in the title. If there is no ':',
                // indexOf gives -1 and the whole title is used.
                final String EmailBusca=EmailMarker.substring(positionPUNTOS+1, lenemail);
                ContextThemeWrapper ctw = new ContextThemeWrapper( MapaFilesOK2.this, R.style.ThemeDialog );
                AlertDialog.Builder itemAmigoDilog = new AlertDialog.Builder(ctw);
                View v = getLayoutInflater().inflate(R.layout.layout_info_amigo_noti3, null);
                Log.e("myloc", "Entre layout_info_amigo_noti3");
                int position;
                int positionPes;
                position=0;
                positionPes=0;
                String MyNameAmigo="";
                String busconome = myMarker.getSnippet();
                busconome.length();
                position=busconome.indexOf("&");
                positionPes=busconome.indexOf("$");
                // The snippet is built as Texto&&Nome$Distancia*. The name starts two characters
                // after the first '&' and ends at the first '$'. This holds only while Texto has
                // no '&' and the name comes before any '$'.
                MyNameAmigo=myMarker.getSnippet().substring(position+2, positionPes);
                itemAmigoDilog.setTitle(getString(R.string.Amigo)+""+MyNameAmigo);
                itemAmigoDilog.setCancelable(true);
                itemAmigoDilog.setView(v);
                itemAmigoDilog.show();
//Se Borra el amigo de la lista
                ImageButton button = (ImageButton) v.findViewById(R.id.DeleteUser);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String IMEI=imei();
                        // The frame holds fixed fields, the command, the friend's email and this
                        // device's id, ending with ';'.
                        String TextoNRL="999,999,MYLOCNDU,"+EmailBusca+","+IMEI+";";
                        try {
                            Toast.makeText(getApplicationContext(), getString(R.string.Delete_User),Toast.LENGTH_SHORT).show();
                            MapaFiles.envia_socket(TextoNRL);
                            simulateKey(4);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
//Se Pide la posicon del amigo.
                ImageButton buttonRequestLoc = (ImageButton) v.findViewById(R.id.RequestLoc);
                buttonRequestLoc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String IMEI=imei();
                        String TextoNRL="999,999,MYLOCNRL,"+EmailBusca+","+IMEI+",0;";
                        try {
                            MapaFiles.envia_socket(TextoNRL);
                            simulateKey(4);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
// Se envia el mensaje
                ImageButton buttonSendMessage = (ImageButton) v.findViewById(R.id.SendMessage);
                buttonSendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the content view is swapped.
                        simulateKey(4);
                        //Chat de mensajeria
                        View Chat_View = getLayoutInflater().inflate(R.layout.layout_chat, null);
                        TextView Mssg_To = (TextView) Chat_View.findViewById(R.id.Mssg_To);
                        Mssg_To.setText(EmailBusca);
                        // This replaces the whole activity layout, so the map leaves the screen.
                        // The findViewById calls below only find the chat views because they run
                        // after this.
                        setContentView(Chat_View);
                        //Escribe mensaje
                        final EditText msgEdit = (EditText) findViewById(R.id.msg_edit);
                        Button sendBtn = (Button) findViewById(R.id.send_btn);
                        sendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String IMEI = imei();
                                String Msg_Ami = msgEdit.getText().toString();
                                // The field is cleared before the send, so the text is gone even
                                // if sending fails.
                                msgEdit.setText(null);
                                // The message text goes into the comma-separated frame as-is. Any
                                // ',' or ';' in it ends up inside the frame.
                                String TextoMSG = "999,999,MYLOCNMG," + EmailBusca + "," + IMEI + ",99," + Msg_Ami + ",;";
                                try {
                                    MapaFiles.envia_socket(TextoMSG);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        Button exit = (Button) findViewById(R.id.exit);
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }

                        });
                    }
                });
//Se pintan los trazos del Amigos
                ImageButton buttonPath = (ImageButton) v.findViewById(R.id.Path);
                buttonPath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        percursos(EmailBusca);
                    }
                });
//Cancel o OK
                ImageButton buttonOk = (ImageButton) v.findViewById(R.id.Ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        simulateKey(4);
                    }
                });
//Se crea la zona en  el amigo
                ImageButton buttonZone = (ImageButton) v.findViewById(R.id.Zone);
                buttonZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These fields are static, so the zone request outlives this dialog and is
                        // shared by every instance of the activity.
                        click_zona_amigo=true;
                        email_click_amigo_zona=EmailBusca;
                        simulateKey(4);
                        // This removes every marker from the map, not just this friend's.
                        map.clear();
                        Toast.makeText(getBaseContext(), getString(R.string.crear_zona), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

//Se mueve la camara y se establece la ubicacion.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        final CameraPosition Posicion = new CameraPosition.Builder()
                .target(latlon).zoom(15).bearing(90).tilt(90).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(Posicion));
    }
//Envia la tecla indicada desde otro hilo (4 = Volver, p. ej. para cerrar el dialogo).
    public static void simulateKey(final int KeyCode) {
        // sendKeyDownUpSync cannot run on the main thread, so the key is sent from a new thread.
        // Any failure, such as a missing permission to inject keys, is dropped silently.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                }
            }
        }.start();
    }

}
