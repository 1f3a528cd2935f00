package cn.priririo.dsf.userclient.Util;

/**
 * Plain stand-in: the IM user signature is issued by the IM sign-in service, which can't be had
 * here. It returns an unsigned token naming the user, which the in-memory chat service of stubs/
 * accepts.
 */
public class GenerateTestUserSig {

    public static String genTestUserSig(String userId) {
        return "unsigned:" + userId;
    }
}
