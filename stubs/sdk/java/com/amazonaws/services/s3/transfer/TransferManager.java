package com.amazonaws.services.s3.transfer;

import com.amazonaws.event.ProgressEventType;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.IOException;

/**
 * Stand-in for the AWS SDK's TransferManager: upload sends the file through the client on a
 * background thread and reports a started event, then a completed or a failed one.
 */
public class TransferManager {
    private final AmazonS3Client mS3;

    public TransferManager(AmazonS3Client s3) {
        mS3 = s3;
    }

    public Upload upload(final PutObjectRequest request) {
        final Upload upload = new Upload();
        new Thread(() -> {
            upload.fire(ProgressEventType.TRANSFER_STARTED_EVENT);
            try {
                mS3.putObject(request);
                upload.fire(ProgressEventType.TRANSFER_COMPLETED_EVENT);
            } catch (IOException e) {
                upload.fire(ProgressEventType.TRANSFER_FAILED_EVENT);
            }
        }).start();
        return upload;
    }
}
