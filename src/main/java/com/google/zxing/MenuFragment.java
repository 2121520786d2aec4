/*
 * Builds the drawer menu view and routes its five items through one click listener. Each tap first
 * asks the hosting screen to close its drawer, when that host is an AboutActivity or a
 * ResultActivity, and then starts the chosen screen. Scan image takes two steps. onClick starts a
 * system image picker with request code PICK_IMAGE. onActivityResult later turns the picked Uri
 * into a file path, decodes that file into ARGB pixels and runs the multi-format reader on them. A
 * found code goes to CaptureActivity.handleDecode; otherwise a toast shows.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syderix.home.nga.R;
import com.google.zxing.client.android.AboutActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ResultActivity;
import com.google.zxing.client.android.history.HistoryActivity;
import com.google.zxing.client.android.share.ShareActivity;
import com.google.zxing.common.HybridBinarizer;

/**
 * The navigation drawer's menu. A tap closes the drawer through its host, then opens the item's
 * screen; Scan image lets the user pick an image and scans it.
 */
public class MenuFragment extends Fragment implements View.OnClickListener
{
    /**
     * Request code that ties the picker started in onClick to its answer in onActivityResult;
     * answers with any other code are ignored there.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.menu_fragment_layout, container, false);
        // All five items share this listener and onClick tells them apart by view id, so an id
        // added here also needs a case there, or it falls to the default and opens AboutActivity.
        for (int id : new int[] { R.id.scan_layout, R.id.scanimg_layout, R.id.share_layout, R.id.history_layout,
            R.id.about_layout })
        {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Only these two host types get a closemenu call; under any other host the drawer is left
        // as it is and the chosen screen still starts.
        Activity host = getActivity();
        if (host instanceof AboutActivity)
        {
            ((AboutActivity) host).closemenu();
        }
        else if (host instanceof ResultActivity)
        {
            ((ResultActivity) host).closemenu();
        }
        switch (view.getId())
        {
            case R.id.scan_layout:
                startActivity(new Intent(host, CaptureActivity.class));
                break;
            case R.id.scanimg_layout:
                // Started from the fragment rather than the activity, so the picker's answer comes
                // back to this fragment's onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
            case R.id.share_layout:
                startActivity(new Intent(host, ShareActivity.class));
                break;
            case R.id.history_layout:
                startActivity(new Intent(host, HistoryActivity.class));
                break;
            default:
                startActivity(new Intent(host, AboutActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks and answers to other requests return without doing any work.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK)
        {
            return;
        }
        Uri uri = data.getData();
        String path = uri.getPath();
        // The path of a content: Uri is not a file path, so the real path is read from the first
        // row of its MediaStore DATA column; a file: Uri keeps uri.getPath() as it is.
        if ("content".equals(uri.getScheme()))
        {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
                null, null, null);
            cursor.moveToFirst();
            path = cursor.getString(0);
            cursor.close();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, row by row: a 200 by 200 image gives 40000 entries, read with stride
        // width so row y starts at y * width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try
        {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width,
                height, pixels))));
            // There is no camera frame here, so handleDecode gets a null bitmap and puts the file
            // path in the intent instead.
            CaptureActivity.handleDecode(getActivity(), result, null, path);
        }
        catch (ReaderException e)
        {
            // ReaderException covers any image in which no code is found; the user gets a short
            // toast and no screen opens.
            Toast.makeText(getActivity(), R.string.scan_img_error, Toast.LENGTH_SHORT).show();
        }
    }
}
