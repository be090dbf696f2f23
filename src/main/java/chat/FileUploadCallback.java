/*
 * Passes the outcome of an upload started by ChatFragment.handleFilePicked back to that fragment,
 * reloading the chat on success.
 */
package chat;

import com.bravotro.base.error.ApiError;
import upload.FileUploader;

import com.bravotro.gharzolhasaneh.android.R;

class FileUploadCallback implements FileUploader.Listener {

    final ChatFragment fragment;

    FileUploadCallback(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String message) {

        // The reload keeps the loading view shown before the upload until showChats replaces it.
        fragment.loadMessages();

        fragment.homeActivity.showSuccess(fragment.homeActivity.getString(R.string.messageFileSuccess));
    }

    @Override
    public void onError(ApiError error) {

        fragment.sending = false;

        // On failure the data view is restored directly, since no reload follows.
        fragment.showData();

        fragment.homeActivity.showError(fragment.homeActivity.getString(R.string.massagErrorExecuteRequest));
    }
}
