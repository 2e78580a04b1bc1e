package com.ixlanix.core.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask that shows a progress dialog while it runs. Each progress string becomes the
 * dialog's message; subclasses calling super.onPostExecute close it.
 */
public abstract class ProDialogAsyncTask<Params, Result> extends AsyncTask<Params, String, Result> {

    private Context context;
    private ProgressDialog progressDialog;

    public ProDialogAsyncTask(Context context) {
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public Context getContext() {
        return context;
    }
}
