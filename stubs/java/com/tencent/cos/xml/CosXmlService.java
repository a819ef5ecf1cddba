/*
 * Stand-in for Tencent's COS Android SDK, which no registry serves here. It keeps the bucket as a
 * folder on this machine (system property "cos.stub.dir", default <tmp>/cos-stub) and holds only
 * what util/QCosUtilTask calls.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.CopyObjectRequest;
import com.tencent.cos.xml.model.object.CopyObjectResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

/**
 * Imitates the COS client by copying files inside a local folder tree, with each bucket a folder
 * and each key a path in it, instead of sending requests.
 */
public class CosXmlService {

    /**
     * Ignores all three arguments, so no region or credentials take effect, unlike the SDK, which
     * uses them to reach the service and sign requests.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, ShortTimeCredentialProvider credentialProvider) {
    }

    /** The folder that holds one bucket's objects. */
    public static File bucketDir(String bucket) {
        String root = System.getProperty("cos.stub.dir", new File(System.getProperty("java.io.tmpdir"), "cos-stub").getPath());
        return new File(root, bucket);
    }

    private static File object(String bucket, String key) {
        return new File(bucketDir(bucket), key.startsWith("/") ? key.substring(1) : key);
    }

    private static void copy(File from, File to, String missing) throws CosXmlClientException, CosXmlServiceException {
        if (!from.isFile()) {
            throw new CosXmlServiceException("NoSuchKey: " + missing);
        }
        try {
            to.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new CosXmlClientException(e.getMessage());
        }
    }

    public CopyObjectResult copyObject(CopyObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        CopyObjectRequest.CopySourceStruct source = request.getCopySource();
        File dest = object(request.getBucket(), request.getCosPath());
        copy(object(source.bucket, source.cosPath), dest, source.cosPath);
        return new CopyObjectResult(eTag(dest));
    }

    public PutObjectResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        File dest = object(request.getBucket(), request.getCosPath());
        File src = new File(request.getSrcPath());
        if (!src.isFile()) {
            throw new CosXmlClientException("local file not found: " + src);
        }
        copy(src, dest, request.getCosPath());
        return new PutObjectResult(eTag(dest));
    }

    public GetObjectResult getObject(GetObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        File src = object(request.getBucket(), request.getCosPath());
        File dest = new File(request.getSavePath(), request.getSaveFileName());
        copy(src, dest, request.getCosPath());
        return new GetObjectResult(eTag(dest));
    }

    public void release() {
    }

    private static String eTag(File file) throws CosXmlClientException {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"";
        } catch (Exception e) {
            throw new CosXmlClientException(e.getMessage());
        }
    }
}
