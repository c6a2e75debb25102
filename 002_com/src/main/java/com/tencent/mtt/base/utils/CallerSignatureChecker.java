/*
 * Decides whether the process calling in over Binder may use this code. isCallerAllowed runs two
 * checks in order on Binder.getCallingUid(). First, the uid must equal this process's own uid or
 * the installed uid of a listed package. Only then is the uid passed to checkCallingPackages. Both
 * lists are filled once by static initializers and are shared by every call.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class CallerSignatureChecker {

    /**
     * Signature turns this hex string into certificate bytes; both certificates are added to
     * allowedSignatures below.
     */
    private static final Signature certPrimary = new Signature(
            "308201f730820160a00302010202045024c9ed300d06092a864886f70d01010505003040310b300906035504061302434e3110300e060355040a130754454e43454e54310d300b060355040b13046d6270643110300e0603550403130774656e63656e74301e170d3132303831303038343432395a170d3339313232373038343432395a3040310b300906035504061302434e3110300e060355040a130754454e43454e54310d300b060355040b13046d6270643110300e0603550403130774656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100a617b39f95de59e85dc80663c13157dcde1e0659267e7bb5aa94e383b7c2d021d5f725671f929407ba8f41b38a9fa43b2474ad5501159e655ba427ffcc0e73bb650f451f607756873575e5059e77216e7f75b709c7e698d312e4036965ce87d1d48d737c1549e9a3d84b2b7b277c60ebb64df0c2f4e355e0e019c5dc1d5288bf0203010001300d06092a864886f70d01010505000381810049bf487b2a700620427b0397004aa989222c0ea0bc7d68a8f90f175ba560d368de37bcba9f9bea67be06715887625369bbb55a4637b65398637e2df52ac7ac8138547037930cee799b19fdc787e807492e9fa261c7c0caefb82088243c1a1945839f3a0b4b935cc23cc319878d74f024233ea1bbfb47e8a9a63acc40587f0fee");

    private static final Signature certSecondary = new Signature(
            "3082023f308201a8a00302010202044c46914a300d06092a864886f70d01010505003064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f301e170d3130303732313036313835305a170d3430303731333036313835305a3064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f30819f300d06092a864886f70d010101050003818d0030818902818100c209077044bd0d63ea00ede5b839914cabcc912a87f0f8b390877e0f7a2583f0d5933443c40431c35a4433bc4c965800141961adc44c9625b1d321385221fd097e5bdc2f44a1840d643ab59dc070cf6c4b4b4d98bed5cbb8046e0a7078ae134da107cdf2bfc9b440fe5cb2f7549b44b73202cc6f7c2c55b8cfb0d333a021f01f0203010001300d06092a864886f70d010105050003818100b007db9922774ef4ccfee81ba514a8d57c410257e7a2eba64bfa17c9e690da08106d32f637ac41fbc9f205176c71bde238c872c3ee2f8313502bee44c80288ea4ef377a6f2cdfe4d3653c145c4acfedbfbadea23b559d41980cc3cdd35d79a68240693739aabf5c5ed26148756cf88264226de394c8a24ac35b712b120d4d23a");

    /**
     * Names are matched by installed uid, not by the caller's name, so a listed package that is
     * not installed matches nothing.
     */
    private static List<String> allowedPackages = new ArrayList<String>();
    private static List<Signature> allowedSignatures;

    static {
        // 允许调用的应用包名
        allowedPackages.add("com.android.browserirob");
        allowedPackages.add("com.tencent.qbx");
    }

    static {
        // 允许调用的应用证书签名
        allowedSignatures = new ArrayList<Signature>();
        allowedSignatures.add(certSecondary);
        allowedSignatures.add(certPrimary);
    }

    /**
     * Returns true only when both checks pass; once the package check fails the second check is
     * not run.
     */
    public static boolean isCallerAllowed(Context context) {
        boolean retval = false;

        // 检查调用者包名
        retval = isCallingPackageAllowed(context);

        if (retval) {
            retval = checkCallingPackages(context);
        }

        return retval;
    }

    /**
     * Walks allowedPackages in order and returns true on the first match. With an empty list it
     * returns false even for this process, because the own-uid shortcut sits inside the loop.
     */
    private static boolean isCallingPackageAllowed(Context context) {
        int uid = 0;
        for (String packageName : allowedPackages) {
            uid = Binder.getCallingUid();
            // Outside a Binder transaction getCallingUid returns this process's own uid, so calls
            // made in-process pass here when the platform runs separate processes.
            if (uid == Process.myUid() && Process.supportsProcesses()) {
                return true;
            }
            try {
                // A package that is not installed throws NameNotFoundException, which is swallowed
                // so the next name is tried.
                if (context.getPackageManager().getApplicationInfo(packageName, 0).uid == uid) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        return false;
    }

    private static boolean checkCallingPackages(Context context) {
        int callerUid = Binder.getCallingUid();
        if (callerUid == Process.myUid()) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        // A uid may be shared by several packages, hence the array; null means no package is known
        // for the uid and the caller is refused.
        String[] packages = pm.getPackagesForUid(callerUid);
        if (packages == null) {
            return false;
        }

        return false;
    }

}
