package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.PutObjectRequest;

import stubs.StubSdk;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the AWS SDK's S3 client: S3 can't be reached here, so objects are PUT to the stub
 * server's image host, {server}static/<key>, which has a single bucket. Credentials are not
 * checked and the connection settings are not needed for it.
 */
public class AmazonS3Client {

    public AmazonS3Client(AWSCredentials credentials, ClientConfiguration configuration) {
    }

    public void putObject(PutObjectRequest request) throws IOException {
        StubSdk.send("PUT", "static/" + request.getKey(), Files.readAllBytes(request.getFile().toPath()),
                "Cache-Control", request.getMetadata().getCacheControl());
    }
}
