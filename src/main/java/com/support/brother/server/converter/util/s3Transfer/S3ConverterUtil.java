package com.support.brother.server.converter.util.s3Transfer;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSEnhancedCognitoIdentityProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.support.brother.server.converter.util.S3Constants;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads objects of the bucket with the AWS TransferUtility, signed with the credentials
 * Cognito gives an unauthenticated identity of the pool. State, progress and errors of each
 * transfer reach its TransferListener on the main thread, after downloadFile has returned.
 * The system properties gt.s3.endpoint and gt.cognito.endpoint point the S3 client (path-style)
 * and the identity client at other services; without them the region's own services are used.
 */
public class S3ConverterUtil {

    private static final String PROPERTY_S3_ENDPOINT = "gt.s3.endpoint";
    private static final String PROPERTY_COGNITO_ENDPOINT = "gt.cognito.endpoint";

    private final Context context;
    /**
     * One configuration for both clients, so the identity and S3 calls share the time-outs.
     */
    private final ClientConfiguration clientConfiguration = new ClientConfiguration();
    /**
     * Null until initConverterUtil; downloadFile and cancelDownload need it.
     */
    private TransferUtility transferUtility;
    /** transfers started by this util, until their listeners are cleared */
    private final List<TransferObserver> observers = new CopyOnWriteArrayList<TransferObserver>();

    public S3ConverterUtil(Context context) {
        // The application context, so holding the util keeps no activity alive and the service is
        // started from a lasting context.
        this.context = context.getApplicationContext();
    }

    /**
     * Milliseconds, as ClientConfiguration takes them.
     */
    public S3ConverterUtil setConnectionTimeOut(int connectionTimeOut) {
        clientConfiguration.setConnectionTimeout(connectionTimeOut);
        return this;
    }

    public S3ConverterUtil setReadTimeOut(int readTimeOut) {
        clientConfiguration.setSocketTimeout(readTimeOut);
        return this;
    }

    /**
     * Builds the clients; call after the time-outs are set.
     */
    public S3ConverterUtil initConverterUtil(String cognitoPoolID, Regions regions) {
        // Anonymous credentials: the identity calls for an unauthenticated identity need no
        // signing.
        AmazonCognitoIdentityClient identityClient =
                new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), clientConfiguration);
        identityClient.setRegion(Region.getRegion(regions));
        // Checked after setRegion, so an endpoint property overrides the regional one.
        String cognitoEndpoint = System.getProperty(PROPERTY_COGNITO_ENDPOINT);
        if (cognitoEndpoint != null) {
            identityClient.setEndpoint(cognitoEndpoint);
        }
        // Null account id; the enhanced provider gets an unauthenticated identity of the pool and
        // its credentials.
        CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider(
                new AWSEnhancedCognitoIdentityProvider(null, cognitoPoolID, identityClient), identityClient);

        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(regions), clientConfiguration);
        String s3Endpoint = System.getProperty(PROPERTY_S3_ENDPOINT);
        if (s3Endpoint != null) {
            s3Client.setEndpoint(s3Endpoint);
            // Path-style puts the bucket in the path, so a custom host needs no per-bucket host
            // names.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        // The service watches the network for the transfers (pauses and resumes them).
        context.startService(new Intent(context, TransferService.class));
        // defaultBucket lets downloadFile pass only the key.
        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(context)
                .defaultBucket(S3Constants.BUCKET_NAME)
                .build();
        return this;
    }

    /**
     * Starts downloading the object key into file.
     * @return the transfer id the listener's callbacks carry
     */
    public int downloadFile(File file, String key, TransferListener listener) {
        TransferObserver observer = transferUtility.download(key, file, listener);
        // Kept until clearTransferListener, even after the transfer ends, so cancelling and
        // clearing still reach it. The list is copy-on-write, so adding here does not disturb a
        // running cancel or clear loop.
        observers.add(observer);
        return observer.getId();
    }

    /**
     * Cancels the transfers of this util when isCanceled is true; their listeners then get
     * CANCELED unless they are cleared first.
     */
    public void cancelDownload(boolean isCanceled) {
        // false cancels nothing.
        if (isCanceled) {
            for (TransferObserver observer : observers) {
                transferUtility.cancel(observer.getId());
            }
        }
    }

    /**
     * Detaches the listeners of all transfers of this util and forgets the transfers.
     */
    public void clearTransferListener() {
        for (TransferObserver observer : observers) {
            observer.cleanTransferListener();
        }
        // Afterwards cancelDownload no longer reaches these transfers.
        observers.clear();
    }
}
