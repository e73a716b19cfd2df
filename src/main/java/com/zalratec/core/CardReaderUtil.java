/*
 * Builds outbound reader commands and parses inbound card data. Commands become checksummed,
 * length-prefixed or CRC-trailed frames, sometimes wrapped in padded symbol streams; swipe, EMV
 * and status replies are decoded into DeviceState or display text. The static deviceType, set
 * through setDeviceType, chooses the framing in buildFramedHex and buildUniPayCommand and the byte
 * layouts in parseSwipeData, parseEmvData and parseDeviceResponse, so it must be set before those
 * run. Card data flows from parseTrackResponse or parseSwipeData into parseTlv and parseEmvData.
 * MsrFrameParser.dispatchSwipe picks a track parser and passes the result to the listeners, and
 * lookupMessages expands status text through the message tables.
 */
package com.zalratec.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zalratec.core.CtlsApplication;
import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.EncodeType;
import com.zalratec.core.EncryptType;
import com.zalratec.core.EventType;
import com.lantafen.protocol.Constants;
import com.lantafen.protocol.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers for command framing, checksums and card data parsing.
 */
public final class CardReaderUtil {
    /**
     * Set only by detectPartnerDevice and read through isPartnerDevice; it stays false until
     * detection has run at least once.
     */
    static boolean partnerDevice;
    /**
     * Returned by getDeviceId only while deviceType is one of three wireless types; for any other
     * type the getter reports an empty string whatever this field holds.
     */
    static String deviceId = "";
    public static int status;
    /**
     * When non-null, dispatchSwipe passes every DeviceState it builds to this listener as well as
     * to its msrListener argument. For card data this listener is called first; for key-press and
     * NAK events it is called second.
     */
    public static ReaderListener emvListener;
    public static String namePrefix = "prefix_vr_";
    /**
     * Read by buildPaddedMessageScaled: when true, every padding count is scaled by baud/9600 with
     * integer division instead of using the fixed counts that apply at 9600 baud.
     */
    public static boolean scaleEnabled;
    public static Context appContext;
    public static double defaultTimeout = 5.0;
    public static long lastEventTime;
    public static long pendingEventTime;
    public static boolean spComEnabled;
    /**
     * Read by parseTlv. While false, a tag that begins with 0xFF ends after its second byte if
     * that byte is 0xE0–0xEA or 0xF0–0xFF. When true, only the bit-7 continuation rule and the end
     * of the data decide the tag length.
     */
    public static boolean strictTracks;
    /**
     * Set to true by each buildVivoFrame call and read through isFrameSent; nothing in this class
     * sets it back to false.
     */
    private static boolean frameSent;
    /**
     * Selects framing and parsing layouts. It is null until setDeviceType runs, and null fails
     * every == test below, so with no type set every method takes its generic else branch.
     */
    private static DeviceType deviceType;
    private static boolean featureEnabled;
    private static boolean readyFlag = true;
    /** Cleared when the device type changes, until the new reader is configured. */
    public static boolean deviceConfigured;

    /*
     * CRC16 table, polynomial 0x1021
     */
    static final int[] crcTable = {
            0, 4129, 8258, 12387, 16516, 20645, 24774, 28903, 33032, 37161,
            41290, 45419, 49548, 53677, 57806, 61935, 4657, 528, 12915, 8786,
            21173, 17044, 29431, 25302, 37689, 33560, 45947, 41818, 54205, 50076,
            62463, 58334, 9314, 13379, 1056, 5121, 25830, 29895, 17572, 21637,
            42346, 46411, 34088, 38153, 58862, 62927, 50604, 54669, 13907, 9842,
            5649, 1584, 30423, 26358, 22165, 18100, 46939, 42874, 38681, 34616,
            63455, 59390, 55197, 51132, 18628, 22757, 26758, 30887, 2112, 6241,
            10242, 14371, 51660, 55789, 59790, 63919, 35144, 39273, 43274, 47403,
            23285, 19156, 31415, 27286, 6769, 2640, 14899, 10770, 56317, 52188,
            64447, 60318, 39801, 35672, 47931, 43802, 27814, 31879, 19684, 23749,
            11298, 15363, 3168, 7233, 60846, 64911, 52716, 56781, 44330, 48395,
            36200, 40265, 32407, 28342, 24277, 20212, 15891, 11826, 7761, 3696,
            65439, 61374, 57309, 53244, 48923, 44858, 40793, 36728, 37256, 33193,
            45514, 41451, 53516, 49453, 61774, 57711, 4224, 161, 12482, 8419,
            20484, 16421, 28742, 24679, 33721, 37784, 41979, 46042, 49981, 54044,
            58239, 62302, 689, 4752, 8947, 13010, 16949, 21012, 25207, 29270,
            46570, 42443, 38312, 34185, 62830, 58703, 54572, 50445, 13538, 9411,
            5280, 1153, 29798, 25671, 21540, 17413, 42971, 47098, 34713, 38840,
            59231, 63358, 50973, 55100, 9939, 14066, 1681, 5808, 26199, 30326,
            17941, 22068, 55628, 51565, 63758, 59695, 39368, 35305, 47498, 43435,
            22596, 18533, 30726, 26663, 6336, 2273, 14466, 10403, 52093, 56156,
            60223, 64286, 35833, 39896, 43963, 48026, 19061, 23124, 27191, 31254,
            2801, 6864, 10931, 14994, 64814, 60687, 56684, 52557, 48554, 44427,
            40424, 36297, 31782, 27655, 23652, 19525, 15522, 11395, 7392, 3265,
            61215, 65342, 53085, 57212, 44955, 49082, 36825, 40952, 28183, 32310,
            20053, 24180, 11923, 16050, 3793, 7920
    };

    // Localized message tables used to expand status codes in responses.
    static final String[] messagesEnglish = {
            "",
            "AMOUNT",
            "AMOUNT OK ? ",
            "APPROVED",
            "CALL YOUR BANK",
            "CANCEL OR ENTER",
            "CARD ERROR",
            "DECLINED",
            "ENTER AMOUNT",
            "ENTER PIN:",
            "INCORRECT PIN",
            "SWIPE OR INSERT",
            "CARD",
            "INSERT CARD",
            "USE CHIP READER",
            "NOT ACCEPTED",
            "GET PIN OK",
            "PLEASE WAIT...",
            "PROCESSING ERROR",
            "USE MAGSTRIPE",
            "TRY AGAIN",
            "GO ONLINE",
            "TRANSACTION ERR",
            "TERMINATE",
            "ADVICE",
            "TIME OUT",
            "PROCESSING...",
            "PIN TRY LIMIT EX",
            "ISSUER AUTH FAIL",
            "CONTINUE PROCESS",
            "GET PIN ERROR",
            "GET PIN FAIL",
            "NO KEY GET PIN",
            "CANCELLED",
            "LAST PIN TRY",
            "WELCOME",
            "AMOUNT OTHER",
            "ENTER AMOUNT OTHER",
            "CAPK HASH VALUE FAIL",
            "REMOVE CARD",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "TRY MSR AGAIN",
            "LAST MSR TRY",
            "TRY ICC AGAIN",
            "REMOVE CARD",
            "THANK YOU",
            "NOT AUTHORIZED",
            "TRANSACTION COMPLETED",
            "FAIL",
            "ERROR",
            "STOP",
            "SEE MOBILE PHONE",
            "PLEASE SIGN RECEIPT",
            "SIGNATURE REQUIRED",
            "NOT CONNECTED",
            "TOO MANY TAPS",
            "FORM ERROR",
            "OFFLINE AMOUNT",
            "BALANCE:",
            "REFUND",
            "SWIPE CARD",
            "PRESENT CARD",
            "PLEASE TAP OR SWIPE CARD",
            "INSERT/PRESENT CARD",
            "INSERT/PRESENT/SWIPE CARD",
            "USE CHIP & PIN",
            "TRY OTHER INTERFACE",
            "USE OTHER CARD",
            "PLEASE USE OTHER VISA CARD",
            "USE ALTERNATIVE PAYMENT METHOD",
            "NO CARD",
            "PRESENT ONE CARD ONLY",
            "INTERNATIONAL CARD ONLY",
            "SWIPE CARD AGAIN",
            "LAST SWIPE CARD",
            "INSERT CARD AGAIN",
            "CARD BLOCKED",
            "CORRECT PIN",
            "ENTER PIN AGAIN",
            "UNABLE TO ENTER PIN",
            "SELECT NEXT CANDIDATE",
            "CARD READ OK - REMOVE CARD",
            "AVAILABLE:",
            "PLEASE WAIT",
            "INITIALIZING - PLEASE WAIT...",
            "APPROVED, BAL:",
            "DECLINED, BAL:",
            "PIN REQUIRED",
            "PAYMENT TYPE NOT ACCEPTED"
    };
    /**
     * Indexed by the same message code as the English table: entry 0 and entries 40–63 are empty,
     * and 111 is the last index. That matches the 1..111 bound lookupMessages checks before it
     * indexes any table.
     */
    static final String[] messagesFrench = {
            "",
            "MONTANT",
            "MONTANT OK?",
            "APPROUVE",
            "APPE VOTRE BANQE",
            "ANNULE OU ENTRER",
            "ERREUR CARTE",
            "REFUSE",
            "ENTREZ MONTANT",
            "ENTREZ PIN:",
            "NIP INCORRECT",
            "PASSER OU INSERT",
            "CARTE",
            "INSERT CARTE",
            "UTI LECTEUR CHIP",
            "PAS ACCEPTE",
            "CODE OK",
            "ATTENDRE...",
            "ERREUR DE TRAITE",
            "USE MAGSTRIPE",
            "REESSAYER",
            "GO LIGNE",
            "ERREUR DE TRANS",
            "RESILIER",
            "CONSEILS",
            "TIMEOUT",
            "PROCESSUS...",
            "PIN TRY DEPASSE",
            "EMETTEUR FAIL",
            "CONTINUER LA",
            "GET PIN ERROR",
            "GET PIN FAIL",
            "NO KEY GET PIN",
            "ANNULE",
            "LAST PIN TRY",
            "BIENVENUE",
            "MONTANT AUTRES",
            "ENTRER MONTANT AUTRES",
            "CAPK HASH VALEUR FAIL",
            "RETIRER LA CARTE",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "TRY MSR AGAIN",
            "LAST MSR TRY",
            "INSERER VOTRE CARTE",
            "RETIRER VOTRE CARTE",
            "MERCI",
            "PAS AUTORISÉ",
            "TRANSACTION TERMINÉE",
            "ECHEC",
            "ERREUR",
            "ARRÊTEZ",
            "VOYEZ VOTRE MOBILE",
            "SIGNEZ LE REÇU",
            "SIGNATURE REQUISE",
            "PAS CONNECTÉ",
            "TROP D'ESSAIS",
            "ERREUR DE FORME",
            "MONTANT HORS LIGNE",
            "SOLDE:",
            "REMBOURSEMENT",
            "PASSEZ VOTRE CARTE",
            "PRÉSENTEZ VOTRE CARTE",
            "PRESENTEZ/PASSEZ VOTRE CARTE",
            "INSÉREZ OU PRES. VOTRE CARTE",
            "INSÉREZ OU PRES. /PASSEZ CARTE",
            "INSÉREZ VOTRE CARTE",
            "ESSAYER UNE AUTRE INTERFACE",
            "UTILISEZ UNE AUTRE CARTE",
            "UTILISEZ UNE AUTRE CARTE VISA",
            "UTILISEZ AUTRE MODE DE PAIEMENT",
            "PAS DE CARTE",
            "PRESENTEZ UNE SEULE CARTE",
            "CARTE INTERNATI- ONALE SEULEMENT",
            "PASSEZ LA CARTE A NOUVEAU",
            "PASSEZ VOTRE DERNIERE CARTE",
            "INSÉREZ VOTRE CARTE A NOUVEAU",
            "CARTE BLOQUÉE",
            "CORRIGER CODE",
            "RE-ENTREZ VOTRE CODE",
            "IMPOSSIBLE D'ENTRER CODE",
            "CHOISIR LE CANDIDAT SUIVANT",
            "LECTURE CARTE OK RETIREZ CARTE",
            "DISPONIBLE:",
            "ATTENDEZ SVP",
            "INITIALISATION ATTENDEZ SVP",
            "APPROUVÉ, SOLDE:",
            "REFUSE, SOLDE:",
            "CODE REQUIS",
            "TYPE DE PAIEMENT PAS ACCEPTÉ"
    };
    /**
     * Same index layout as the other message tables; lookupMessages selects it when the language
     * byte is 0x53.
     */
    static final String[] messagesSpanish = {
            "",
            "CANTIDAD",
            "MONTO ES CORRECTO?",
            "APROVADO",
            "LLAME A SU BANCO",
            "CANCELAR O ENTRAR",
            "ERROR DE TARJETA",
            "DECLINADO",
            "INGRESE MONTO",
            "ENTRAR NPI:",
            "NPI INCORRECTO",
            "MOVER O INSERT",
            "TARJETA",
            "INSERTAR TARJETA",
            "USO CHIP  LECTOR",
            "NO ACEPTADO",
            "PIN ACEPTADO",
            "POR FAVOR ESPERE",
            "ERROR PROCESANDO",
            "USO DE MAGSTRIPE",
            "VUELV INTENTARLO",
            "GO LINEA",
            "ERROR DE TRANSAC",
            "TERMINAR",
            "CONSEJOS",
            "TIEMPO DE ESPERA",
            "PROCESANDO...",
            "TRY PIN SUPERADA",
            "EMISOR FALLA",
            "CONTINUAR PROCES",
            "OBTENER PIN ERR",
            "OBTENER PIN FALL",
            "NO CLAVE GET PIN",
            "CANCELADO",
            "LAST PIN TRY",
            "BIENVENIDOS",
            "IMPORTE OTRAS",
            "ENTRAR IMPORTE OTRAS",
            "CAPK HASH VALOR FAIL",
            "RETIRE LA TARJETA",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "TRY MSR AGAIN",
            "LAST MSR TRY",
            "RETIRER VOTRE CARTE",
            "QUITE TARJETA",
            "GRACIAS",
            "NO AUTORIZADO",
            "TRANSACCIÓN CONCLUIDA",
            "FALLA",
            "ERROR",
            "PARE",
            "VER TELÉFONO",
            "POR FAVOR FIRMAR RECIBO",
            "FIRMA REQUERIDA",
            "NO CONECTADO",
            "TENTATIVAS EXCEDIDO",
            "ERROR DE FORMA",
            "VALOR OFFLINE",
            "BALANCE:",
            "REEMBOLSO",
            "PASE LA TARJETA",
            "PRESENTE TARJETA",
            "PRESENTE/PASE LA TARJETA",
            "INSIRA/PRESENTE LA TARJETA",
            "INSIRA/PRESENTE/ PASE TARJETA",
            "USAR CHIP & PIN",
            "TENTE OTRA FORMA DE PAGO",
            "USE OTRA TARJETA",
            "FAVOR USE OTRA TARJETA VISA",
            "USE OTRA FORMA DE PAGO",
            "SIN TARJETA",
            "PRESENTE SOLO UNA TARJETA",
            "SOLO TARJETAS INTERNACIONALES",
            "PASE LA TARJETA DE NOVO",
            "ÚLTIMO PASE DE LA TARJETA",
            "INSIRA TARJETA DE NOVO",
            "TARJETA BLOQUEADA",
            "CORREGIR PIN",
            "ENTRAR PIN DE NOVO",
            "NO SE PUEDE ENTRAR PIN",
            "ELIGE PRÓXIMO CANDIDATO",
            "TARJETA OK RETIRE TARJETA",
            "DISPONIBLE:",
            "POR FAVOR ESPERE",
            "INICIALIZANDO POR FAVOR ESPERE",
            "APROBADO, BAL:",
            "RECHAZADO, BAL:",
            "PIN REQUERIDO",
            "TIPO DE PAGO NO ACEPTADO"
    };
    /**
     * Same index layout as the other message tables; lookupMessages selects it when the language
     * byte is 0x48.
     */
    static final String[] messagesChinese = {
            "",
            "金额",
            "确定金额?",
            "通过",
            "请联系您的银行",
            "取消或确定",
            "读卡错误",
            "卡被拒",
            "输入金额",
            "请输入密码:",
            "密码错误",
            "请刷卡或插卡",
            "卡",
            "请插卡",
            "使用芯片卡",
            "无法接受",
            "获取密码正确",
            "等候中",
            "处理错误",
            "使用磁条卡",
            "请重试",
            "在线",
            "交易错误",
            "终止",
            "建议",
            "超时",
            "处理中...",
            "密码尝试次数过多",
            "与发卡机构认证",
            "继续处理",
            "密码错误",
            "获取密码错误",
            "无法输入密码",
            "取消",
            "最后一次输入密码",
            "欢迎使用",
            "返现",
            "输入返现",
            "公钥哈希值错误",
            "请取卡",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "再次使用磁条卡",
            "最后一次使用磁条卡",
            "公钥哈希值错误",
            "请取卡",
            "谢谢您",
            "未授权",
            "交易完成",
            "失败",
            "错误",
            "停止",
            "请查看手机",
            "请签收据",
            "需要签名",
            "未连接",
            "过多尝试",
            "格式错误",
            "线下金额",
            "余额：",
            "退款",
            "请刷卡",
            "请拍卡",
            "请拍卡或刷卡",
            "请插卡或拍卡",
            "请插卡或拍卡或刷卡",
            "使用芯片及密码",
            "请尝试其他界面",
            "请用其他卡",
            "请用其他VISA卡",
            "请用另外一种支付方式",
            "无卡",
            "请拍一张卡",
            "请用国际卡",
            "请再次刷卡",
            "最后一次刷卡",
            "请再次插卡",
            "卡被锁",
            "请更正密码",
            "请再次输入密码",
            "无法输入密码",
            "请选择下一个候选",
            "读卡成功 请移卡",
            "可用：",
            "请等待",
            "初始化中 请等待",
            "通过，余额：",
            "拒绝，余额：",
            "需要密码",
            "不接受此支付方式"
    };

    // CRC16 table (polynomial 0x1021) computed at class load
    private static final short[] crcShortTable;

    static {
        // Builds a 256-entry MSB-first CRC16 lookup for polynomial 0x1021. For each byte value i,
        // eight rounds compare the top bit of crc with the top bit of the shifted input. They
        // shift crc and XOR in the polynomial when the bits differ, and only shift when they
        // match.
        crcShortTable = new short[256];
        for (int i = 0; i < 256; ++i) {
            // Shift binds tighter than &, so this is (i << 8) masked to 16 bits with the low byte
            // cleared, which puts the index in the high byte; i = 1 gives 0x0100.
            int crcVal = i << 8 & ~0xff & 0xffff;
            int crc = 0;

            for (int j = 0; j < 8; ++j) {
                // Only bit 15 is tested. Bits above 16 left in crc, and the sign extension from
                // the short cast on crcVal, therefore never change the decision.
                if (((crc ^ crcVal) & 0x8000) != 0) {
                    // Parsed as ((crc << 1) & ~1) ^ 0x1021. There is no 16-bit mask here, but bits
                    // above 15 only move upward and the (short) cast drops them when the entry is
                    // stored. Trace for i = 1: crcVal reaches 0x8000 on the eighth round while crc
                    // is still 0, so the entry becomes 0x1021.
                    crc = crc << 1 & ~1 ^ 0x1021;
                } else {
                    crc = crc << 1 & ~1 & 0xffff;
                }
                crcVal = (short) (crcVal << 1 & ~1 & 0xffff);
            }

            // The cast keeps only the low 16 bits, so entries of 0x8000 and above are stored as
            // negative shorts.
            crcShortTable[i] = (short) crc;
        }
    }

    public static boolean isPartnerDevice() {
        return partnerDevice;
    }

    /**
     * All three checks are case-insensitive, and all must match one fixed manufacturer, model and
     * OS release string. Any other combination clears the flag, so calling this again refreshes
     * the result.
     */
    public static void detectPartnerDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Enable workaround on Partner PAT-110 devices running Android 4.4.4
        if (manufacturer.equalsIgnoreCase("Partner") &&
                model.equalsIgnoreCase("PAT-110") &&
                version.equalsIgnoreCase("4.4.4")) {
            partnerDevice = true;
        } else {
            partnerDevice = false;
        }
    }

    /**
     * Any other device type, including null, yields "" even if deviceId was assigned.
     */
    public static String getDeviceId() {
        if (deviceType == DeviceType.DEVICE_VP3300_BT ||
                deviceType == DeviceType.DEVICE_NEO2_BT ||
                deviceType == DeviceType.DEVICE_VP8800_BT) {
            return deviceId;
        }
        return "";
    }

    /**
     * Returns the external storage root only when its state is exactly MEDIA_MOUNTED. Read-only
     * mounts, removed media and every other state fall back to the private files directory of ctx.
     */
    public static File getStorageDir(Context ctx) {
        boolean externalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            externalStorageAvailable = true;
        } else {
            externalStorageAvailable = false;
        }

        if (externalStorageAvailable == false) {
            return ctx.getFilesDir();
        }

        return Environment.getExternalStorageDirectory();

    }

    /**
     * Emits uppercase hex, two characters per byte; null and an empty array both give "". Example:
     * {0x0A, (byte) 0xFF} becomes "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 255 undoes sign extension, so (byte) 0xFF becomes 255 and yields "FF"
            // instead of a negative table index.
            int v = bytes[j] & 255;
            // upper nibble
            hexChars[j * 2] = hexArray[v >> 4 & 15];
            // lower nibble
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return String.copyValueOf(hexChars);
    }


    /*
     * Encode a byte array to hex format
     */
    public static String encodeHex(byte[] byteArray) {
        // Same output as bytesToHex, including "" for null; the methods below use the two names
        // interchangeably.
        return bytesToHex(byteArray);
    }

    /**
     * Each byte is cast straight to char. Bytes 0x00–0x7F keep their code points, while bytes with
     * the high bit set are sign-extended into the 0xFF80–0xFFFF range. Null and empty arrays both
     * return null rather than "".
     */
    public static String bytesToAscii(byte[] bytes) {
        if (bytes == null)
            return null;

        if (bytes.length > 0) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                sb.append((char) bytes[i]);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Strict decoder: null, an odd length or any character outside 0-9, A-F and a-f returns null.
     * Both letter cases are accepted, so "1aF0" gives {0x1A, (byte) 0xF0}.
     */
    public static byte[] hexToBytes(final String hexString) {
        if (hexString == null || (hexString.length() % 2) != 0)
            return null;

        char[] hexCharArray = hexString.toCharArray();

        int byteLength = hexString.length() / 2;
        byte[] byteArray = new byte[byteLength];

        for (int i = 0; i < byteArray.length; ++i) {
            byte highNibble, lowNibble;
            if ('0' <= hexCharArray[2 * i] && hexCharArray[2 * i] <= '9') {
                highNibble = (byte) (hexCharArray[2 * i] - '0');
            } else if ('A' <= hexCharArray[2 * i] && hexCharArray[2 * i] <= 'F') {
                highNibble = (byte) (hexCharArray[2 * i] - 'A' + 0x0A);
            } else if ('a' <= hexCharArray[2 * i] && hexCharArray[2 * i] <= 'f') {
                highNibble = (byte) (hexCharArray[2 * i] - 'a' + 0x0a);
            } else {
                return null;
            }
            // Shifting inside a byte wraps: 'F' gives 15, shifted to 240 and stored as -16. Adding
            // the low nibble in int arithmetic and casting back still gives the intended bits; -16
            // + 0 yields 0xF0.
            highNibble <<= 4;

            if ('0' <= hexCharArray[2 * i + 1] && hexCharArray[2 * i + 1] <= '9') {
                lowNibble = (byte) (hexCharArray[2 * i + 1] - '0');
            } else if ('A' <= hexCharArray[2 * i + 1] && hexCharArray[2 * i + 1] <= 'F') {
                lowNibble = (byte) (hexCharArray[2 * i + 1] - 'A' + 0x0A);
            } else if ('a' <= hexCharArray[2 * i + 1] && hexCharArray[2 * i + 1] <= 'f') {
                lowNibble = (byte) (hexCharArray[2 * i + 1] - 'a' + 0x0a);
            } else {
                return null;
            }

            byteArray[i] = (byte) (highNibble + lowNibble);
        }

        return byteArray;
    }


    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    // Build the serial settings frame (0x02 'S' 'A' 0x01 <rate+format> 0x03 <xor>).
    public static byte[] buildConfigFrame(ReaderSettings settings) {
        // Rate code: 2400 maps to 3, 4800 to 4, and every other value, including 9600, to 5.
        byte rate;
        switch (settings.baudRate) {
            case 2400:
                rate = 3;
                break;
            case 4800:
                rate = 4;
                break;
            default:
                rate = 5;
                break;
        }
        byte fmt = settings.frameFormat;
        // Only formats 0x00, 0x08, 0x20 and 0x30 pass through; anything else is forced to 0x30
        // before it is added to the rate code. Rate codes stay below 8 and the accepted formats
        // are multiples of 8, so the addition never carries into the format bits.
        if (fmt == 0 || fmt == 8 || fmt == 32 || fmt == 48) {
            // 0x00  0x08  0x20 0x30
        } else {
            fmt = 0x30;
        }
        rate = (byte) (rate + fmt);

        byte[] frame = new byte[]{
                0x02, 'S', 'A', 0x01, rate, 0x03, 0x00};
        byte xor = 0;
        // frame[6] is still 0 during the loop, so XOR over all seven bytes equals XOR of the first
        // six. Example: 9600 baud with format 0 gives rate byte 0x05 and checksum
        // 0x02^0x53^0x41^0x01^0x05^0x03 = 0x17.
        for (int i = 0; i < 7; ++i) xor ^= frame[i];
        frame[6] = xor;
        return frame;
    }

    // Alternate config frame builder using different data format bits.
    public static byte[] buildConfigFrameAlt(ReaderSettings settings) {
        // Rate codes are the same as in buildConfigFrame: 2400 maps to 3, 4800 to 4, and anything
        // else to 5.
        byte baudIdx;
        switch (settings.baudRate) {
            case 2400:
                baudIdx = 3;
                break;
            case 4800:
                baudIdx = 4;
                break;
            default:
                baudIdx = 5;
                break;
        }

        byte parityBits;
        // Unlike buildConfigFrame, the format is remapped rather than passed through: 0 gives
        // 0x40, 8 gives 0x00, 32 gives 0x30 and any other value gives 0x10. Example: 4800 baud
        // with format 8 yields command byte 0x04, and 9600 with format 0 yields 0x45.
        switch (settings.frameFormat) {
            case 0:
                parityBits = 0x40;
                break;
            case 8:
                parityBits = 0x00;
                break;
            case 32:
                parityBits = 0x30;
                break;
            default:
                parityBits = 0x10;
                break;
        }
        byte cmd = (byte) (baudIdx + parityBits);

        byte[] frame = new byte[]{
                0x02, 'S', 'A', 0x01, cmd, 0x03, 0x00};
        byte xor = 0;
        // Same checksum rule as buildConfigFrame: frame[6] is zero while the XOR runs, then
        // receives the XOR of the six bytes before it.
        for (int i = 0; i < 7; ++i) xor ^= frame[i];
        frame[6] = xor;
        return frame;
    }

    /**
     * XOR of every byte. command[0] is read unconditionally, so the array must be non-empty; a
     * one-byte array returns that byte unchanged.
     */
    public static byte xorChecksumBytes(byte[] command) {
        byte xor;
        xor = command[0];
        for (int i = 1; i < command.length; i++) {
            xor ^= command[i];
        }
        return xor;
    }


    /**
     * Wraps a hex frame in the padding pattern used for sending: leading 'p' markers,
     * a run of zeros, an 's' marker, 52 'p' markers, the frame followed by "5555555555",
     * another 's' marker and a trailing run of "pp".
     */
    private static String buildPaddedMessage(int baud, String frameHex) {
        // Build the payload we send down the wire: leading sync bytes, the actual command/frame, trailing sync bytes.
        String body = frameHex;
        // Ten '5' characters follow the frame before the closing 's' marker; parseHexCommand later
        // turns each one into a byte of value 5.
        body += "5555555555";

        int dyn;
        // Zero-run length is baud + 100 characters above 200 baud and 200 otherwise; 9600 baud
        // gives 9700 '0' characters, and 150 baud gives 200.
        if (baud > 200) {
            dyn = baud + 100;
        } else {
            dyn = 200;
        }

        String leadMarkers = "";
        for (int y = 0; y < 10; y++) {
            leadMarkers += "p";
        }

        String zeroPadding = "";
        for (int j = 0; j < dyn; j++) {
            zeroPadding += "0";
        }

        String syncMarkers = "";
        for (int a = 0; a < 52; a++) {
            syncMarkers += "p";
        }

        String trailer = "";
        for (int p = 0; p < 400; p++) {
            trailer += "pp";
        }

        // parseHexCommand later turns every character into one byte. For 9600 baud and an
        // n-character frame the result is therefore 10 + 9700 + 1 + 52 + n + 10 + 1 + 800 bytes.
        return leadMarkers + zeroPadding + "s" + syncMarkers + body + "s" + trailer;
    }

    /**
     * Produces the same marker sequence as buildPaddedMessage, except that the leading run appends
     * "pp" pairs (20 counts give 40 'p' characters) and the zero run and trailer have their own
     * counts.
     */
    private static String buildPaddedMessageScaled(String frameHex, int baud) {
        // Same as buildPaddedMessage but the padding lengths can be scaled to the baud rate.

        int leadingBytes;
        int zeroBytes;
        int trailingBytes;
        int headerBytes;
        String headerFillValue = "pp";
        String trailerFillValue = "pp";
        String content = frameHex + "5555555555";

        // With scaling on, the counts grow or shrink linearly with integer division. 4800 baud
        // gives 10, 180, 26 and 200; 2400 gives 5, 90, 13 and 100; below 480 baud the leading
        // count drops to 0; 9600 reproduces the fixed values.
        if (scaleEnabled) {
            leadingBytes = baud * 20 / 9600;
            zeroBytes = baud * 360 / 9600;
            trailingBytes = baud * 52 / 9600;
            headerBytes = baud * 400 / 9600;
        } else {
            leadingBytes = 20;
            zeroBytes = 360;
            trailingBytes = 52;
            headerBytes = 400;
        }

        StringBuilder message = new StringBuilder();
        for (int a = 0; a < leadingBytes; a++) {
            message.append(headerFillValue);
        }

        String zeroString = "";
        for (int j = 0; j < zeroBytes; j++) {
            zeroString += "0";
        }
        message.append(zeroString).append("s");

        String syncMarkers = "";
        for (int a = 0; a < trailingBytes; a++) {
            syncMarkers += "p";
        }
        // The names do not follow position: trailingBytes sizes the single-'p' sync run before the
        // frame, and headerBytes sizes the "pp" trailer after the closing 's'.
        message.append(syncMarkers).append(content).append("s");

        for (int p = 0; p < headerBytes; p++) {
            message.append(trailerFillValue);
        }

        return message.toString();
    }

    /**
     * Frames a hex command as "02" + two-byte little-endian byte count + command + XOR + sum +
     * "03". It then pads the frame with buildPaddedMessage and returns one byte per character. The
     * command must be non-empty, even-length hex, because commandBytes[0] is read directly and
     * hexToByteArray does not validate its input.
     */
    public static byte[] buildCommand(String command, int baud) {
        byte[] commandBytes = hexToByteArray(command);

        byte[] sum = new byte[1];
        sum[0] = commandBytes[0];

        byte[] xor = new byte[1];
        xor[0] = commandBytes[0];

        // Both checksums cover the command bytes only, not the length or the 02/03 markers, and
        // byte addition wraps at 8 bits. Example "A1B2": XOR is 0x13, and the sum 0x153 truncates
        // to 0x53.
        for (int i = 1; i < commandBytes.length; i++) {
            xor[0] ^= commandBytes[i];
            sum[0] += commandBytes[i];
        }

        String sumHex = bytesToHex(sum);//formatted string
        String xorHex = bytesToHex(xor);//formatted string

        List<String> checksumList = new ArrayList<>();
        checksumList.add(sumHex);
        checksumList.add(xorHex);
        sumHex = checksumList.get(0);
        xorHex = checksumList.get(1);
        int checkLen;

        checkLen = (short) (command.length() / 2);

        // The length is written low byte first: a 2-byte command gives "0200" and a 300-byte
        // command gives "2C01". So "A1B2" is framed as "020200A1B2135303", XOR before sum.
        byte[] lenBuf = {(byte) (checkLen & 0xFF), (byte) ((checkLen >> 8) & 0xFF)};
        String len = encodeHex(lenBuf);

        command = "02" + len + command + xorHex + sumHex + "03";
        String paddedHex = buildPaddedMessage(baud, command);
        Logger2.info("~~~COMMAND~~~", "COMMAND=" + command);

        // The padded string is converted character by character, not as hex pairs, so every marker
        // and every digit becomes its own byte.
        return parseHexCommand(paddedHex);

    }

    /**
     * Frames a hex command according to deviceType. One group gets a single length byte in front,
     * another group is returned unframed, and every other type, including an unset null type, gets
     * "02" + little-endian length + command + XOR + sum + "03". The bytes come from the
     * non-validating hexToByteArray; null input returns null.
     */
    public static byte[] buildFramedHex(String commandHex) {
        if (commandHex == null) { return null; } // nothing to frame

        // Checksums are computed before the device branch, although only the full framing uses
        // them; an empty command fails inside them because both read the first byte.
        String sumHex = sumChecksum(commandHex);
        String xorHex = xorChecksum(commandHex);

        short checkLen = (short) (commandHex.length() / 2);
        byte[] lenBuf = new byte[2];
        lenBuf[0] = (byte) (checkLen & 0xFF);
        lenBuf[1] = (byte) ((checkLen >> 8) & 0xFF);
        // The single-byte length keeps only the low 8 bits, so a 300-byte command is prefixed with
        // 0x2C. For "A1B2" this branch produces bytes 02 A1 B2.
        byte[] shortLenBuf = new byte[1];
        shortLenBuf[0] = lenBuf[0];

        String lenHex;
        if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
                deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
                deviceType == DeviceType.DEVICE_KIOSK_III ||
                deviceType == DeviceType.DEVICE_VENDI ||
                deviceType == DeviceType.DEVICE_VP3300_USB ||
                deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
                deviceType == DeviceType.DEVICE_VP2000 ||
                deviceType == DeviceType.DEVICE_NEO2_USB ||
                deviceType == DeviceType.DEVICE_VP3300_COM) {
            //single length byte in front of the command
            lenHex = bytesToHex(shortLenBuf);
            commandHex = lenHex + commandHex;
        } else if (deviceType == DeviceType.DEVICE_BTMAG ||
                deviceType == DeviceType.DEVICE_VP3300_BT ||
                deviceType == DeviceType.DEVICE_NEO2_BT ||
                deviceType == DeviceType.DEVICE_VP8800 ||
                deviceType == DeviceType.DEVICE_VP8800_BT ||
                deviceType == DeviceType.DEVICE_SECUREMAG ||
                deviceType == DeviceType.DEVICE_SECUREMAG_KB ) {
            //sent without framing
        } else {
            lenHex = encodeHex(lenBuf);
            commandHex = "02" + lenHex + commandHex + xorHex + sumHex + "03";
        }

        return hexToByteArray(commandHex);
    }

    /**
     * Prepends forty '5' characters, which parseHexStrict later decodes into twenty 0x55 bytes;
     * "AB" becomes forty fives followed by "AB".
     */
    public static String padSync(String frameHex) {
        String syncPrefix = ""; // 20 bytes
        for (int j = 0; j < 40; j++) {
            syncPrefix += "5";
        }
        return syncPrefix + frameHex;

    }

    /**
     * Convert a byte array into printable text, dropping bytes with the high bit set.
     *
     * @param arr
     */
    public static String bytesToPrintable(byte[] arr) {
        String s = "";
        if (arr == null || arr.length == 0) {
            return s;
        } else {
            for (int i = 0; i < arr.length; i++) {
                // Only bytes 0x00–0x7F are kept, control characters included, and %c takes a Byte
                // argument directly. Example: {0x41, (byte) 0x9F, 0x0D} gives "A\r"; null and
                // empty arrays give "".
                if ((arr[i] & 0x80) == 0) {
                    s += String.format(Locale.US, "%c", arr[i]);
                } else {
                    continue;
                }
            }
            return s;
        }
    }


    /*
     * Build the baud rate / data format command from a ReaderSettings object.
     *
     * srcSettings - baud rate and data format of the reader.
     */
    public static byte[] buildUniPayCommand(ReaderSettings srcSettings, int baud) {
        // Two command styles, chosen by deviceType. Two device types get a CRC frame from
        // buildVivoFrame, prefixed with sync bytes and decoded as real hex pairs. Every other type
        // gets a checksummed settings command inside the scaled padding, decoded one byte per
        // character.
        int frameBits;

        // In this branch the rate code comes from the baud argument, while the format still comes
        // from srcSettings and is coerced to 0x30 unless it is 0x00, 0x08, 0x20 or 0x30, as in
        // buildConfigFrame.
        if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_UNIPAY_I_V) {
            // UniPayIII style readers take a ViVOtech framed command.
            int rate;
            String frameHex;

            switch (baud) {
                case 2400:
                    rate = 3;
                    break;
                case 4800:
                    rate = 4;
                    break;
                default:
                    rate = 5;
                    break;
            }

            byte fmt = srcSettings.frameFormat;
            if (fmt != 0 && fmt != 8 && fmt != 32 && fmt != 48) {
                fmt = 0x30;
            }
            byte frameByte = (byte) (rate + fmt);


            // Command type 0x30, sub-command 0x03 and one data byte make a 17-byte frame: 14
            // header bytes, the data byte and two CRC bytes. Its hex form is logged before padSync
            // adds the sync prefix.
            frameHex = bytesToHex(buildVivoFrame((byte) 0x30, (byte) 0x03, new byte[]{frameByte}));
            Logger2.error("Universal SDK", "UniPayIII command: " + frameHex);
            frameHex = padSync(frameHex);
            // parseHexStrict decodes real hex pairs here, unlike the character-per-byte conversion
            // in the other branch, and returns null if any pair fails to parse.
            return parseHexStrict(frameHex);

        } else {

            // After the decrement below, formats 0, 8, 32 and any other value give exponents 0, 3,
            // 1 and 2. dataFormat is therefore 1, 8, 2 or 4 and always fits in one hex digit.
            switch (srcSettings.frameFormat) {
                case 0:
                    frameBits = 1;
                    break;
                case 8:
                    frameBits = 4;
                    break;
                case 32:
                    frameBits = 2;
                    break;
                default:
                    frameBits = 3;
                    break;
            }
            frameBits--;
            int dataFormat = (int) Math.pow(2.0, frameBits);


            String baudText = Integer.toString(srcSettings.baudRate);
            baudText.compareTo("38400");

            byte baudByte;

            // The baud rate is matched as text: 19200 gives 0x06, 9600 gives 0x34, 4800 gives 0x33
            // and 2400 gives 0x32. Any other rate falls back to the 9600 code.
            if (baudText.compareTo("19200") == 0) {
                baudByte = 0x06;
            } else if (baudText.compareTo("9600") == 0) {
                baudByte = 0x34;
            } else if (baudText.compareTo("4800") == 0) {
                baudByte = 0x33;
            } else if (baudText.compareTo("2400") == 0) {
                baudByte = 0x32;
            } else {
                baudByte = 0x34;
            }

            // The payload is 5 fixed bytes, one baud byte and one "0"+digit byte, 7 bytes in all,
            // which is why the prefix below hardcodes "0700" as the little-endian length. Example:
            // 9600 baud with format 0 gives "7D530141023401".
            String commandHex = "7D53014102" + String.format(Locale.US, "%02x", baudByte) + "0" + dataFormat;
            String sumHex = sumChecksum(commandHex);//formatted string
            String xorHex = xorChecksum(commandHex);//formatted string
            // XOR and then sum are appended before "03", the same order as buildCommand. The
            // scaled padding that follows uses the baud argument, not srcSettings.baudRate.
            commandHex = "020700" + commandHex + xorHex + sumHex + "03";
            commandHex = buildPaddedMessageScaled(commandHex, baud);
            return parseHexCommand(commandHex);
        }
    }

    /*
     * Converts every character of a padded command string into one byte:
     * hex digits become their value, 'p' and 's' become marker bytes
     * (0x7F and 0x6F), anything else 0xFF.
     */
    private static byte[] parseHexCommand(String hexString) {
        if (hexString == null) {
            throw new IllegalArgumentException("this hexString must not be empty");
        }

        // Lowercasing first lets uppercase hex digits and an uppercase 'P' or 'S' be handled like
        // their lowercase forms; null input throws before this point.
        String lowerHex = hexString.toLowerCase(Locale.US);
        byte[] bytes = new byte[lowerHex.length()];

        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a non-hex character, and -1 & 0xF is 0xF. That is why
            // the OR steps below yield 0x7F for 'p', 0x6F for 's' and 0xFF for anything else,
            // while hex digits keep their 0–15 value.
            bytes[i] = (byte) (Character.digit(lowerHex.charAt(j), 16) & 0xF);
            if (lowerHex.charAt(j) < '0' || lowerHex.charAt(j) > '9') {
                if (lowerHex.charAt(j) < 'a' || lowerHex.charAt(j) > 'f') {
                    if (lowerHex.charAt(j) == 'p') {
                        bytes[i] = (byte) (bytes[i] | 0x70);
                    } else if (lowerHex.charAt(j) == 's') {
                        bytes[i] = (byte) (bytes[i] | 0x60);
                    } else {
                        bytes[i] = (byte) (bytes[i] | 0xF0);
                    }
                }
            }
            j++;
        }

        return bytes;
    }

    /**
     * 8-bit wraparound sum of the decoded bytes as two uppercase hex characters: "A1B2" gives
     * "53". The input must decode to at least one byte.
     */
    public static String sumChecksum(String hexStr) {
        byte[] bytes = hexToByteArray(hexStr);

        byte[] sum = new byte[1];
        sum[0] = bytes[0];

        for (int i = 1; i < bytes.length; i++) {
            sum[0] += bytes[i];
        }

        return bytesToHex(sum);//formatted string
    }

    /**
     * XOR of the decoded bytes as two uppercase hex characters: "A1B2" gives "13". Like
     * sumChecksum, it needs at least one byte.
     */
    public static String xorChecksum(String hexStr) {
        byte[] bytes = hexToByteArray(hexStr);

        byte[] xor = new byte[1];
        xor[0] = bytes[0];

        for (int i = 1; i < bytes.length; i++) {
            xor[0] ^= bytes[i];
        }

        return bytesToHex(xor);//formatted string
    }

    /**
     * Non-validating decoder: an odd trailing character is ignored, and a non-hex character
     * decodes as nibble 0xF because -1 & 0xF is 0xF. So "abc" gives {(byte) 0xAB} and "1g" gives
     * {0x1F}; only null throws.
     */
    public static byte[] hexToByteArray(final String hexString) {
        if (hexString == null) {
            throw new IllegalArgumentException("this hexString must not be empty");
        }
        String lowerHex = hexString.toLowerCase(Locale.US);
        byte[] bytes = new byte[lowerHex.length() / 2];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte highNibble = (byte) (Character.digit(lowerHex.charAt(j), 16) & 0xF);
            byte lowNibble = (byte) (Character.digit(lowerHex.charAt(j + 1), 16) & 0xF);
            bytes[i] = (byte) ((highNibble << 4 & 0xF0) | (lowNibble & 0x0F));
            j += 2;
        }

        return bytes;
    }

    /**
     * Short summary for logs: the count, the first two bytes, "..." from four bytes up and the
     * last byte from three up. {01,02,03} gives "3 bytes: [010203]", and bytes 01 to 05 give "5
     * bytes: [0102...05]".
     */
    public static String formatBytes(byte[] arr) {
        if (arr == null)
            return "(null)";
        int len = arr.length;
        return String.format(Locale.US, "%d bytes: [%s%s%s%s]", len, len > 0 ? String.format(Locale.US, "%02X", arr[0]) : "", len >= 2 ? String.format(Locale.US, "%02X", arr[1]) : "", len >= 4 ? "..." : "", len >= 3 ? String.format(Locale.US, "%02X", arr[len - 1]) : "");
    }

    /**
     * Brute-force search for the low byte of each character of text in buffer. It returns false
     * when buffer is shorter than text, and a null buffer or text throws.
     */
    public static boolean containsAscii(byte[] buffer, String text) {

        char[] chars = text.toCharArray();
        byte[] pattern = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            pattern[i] = (byte) (chars[i] & 0xff);
        }

        for (int i = 0; i < buffer.length - pattern.length + 1; i++) {
            boolean found = true;
            for (int j = 0; j < pattern.length; j++) {
                if (buffer[i + j] != pattern[j]) {
                    found = false;
                    break;
                }
            }

            if (found)
                return true;
        }

        return false;
    }

    /**
     * Parse a hexString into a byte[], must parse the entire string
     *
     * @param hexString - String to parse, two characters per byte
     * @return the parsed bytes, or null for an odd length or a non-hex pair
     */
    public static byte[] parseHexStrict(String hexString) {
        // Null input throws at length(). Each pair is parsed with Integer.parseInt, and any
        // failure discards the whole result. "0A1F" gives {0x0A, 0x1F}, and "" gives an empty
        // array.
        if ((1 == (hexString.length() % 2))) {
            return null;
        } else {
            byte[] hexArray = new byte[hexString.length() / 2];//bytes
            for (int i = 0; i < hexString.length() / 2; i++) {
                try {
                    int start = i * 2;
                    int end = (i + 1) * 2;
                    String hexStr = hexString.substring(start, end);
                    hexArray[i] = (byte) Integer.parseInt(hexStr, 16);
                } catch (Exception e) {
                    return null;
                }

            }

            return hexArray;
        }
    }

    /**
     * Builds an array of i16 tone goertzelSamples for the supplied frequency.
     * The length of the array goertzelSamples is determined by sampleRate/frequency,
     * which is the number of tone goertzelSamples per cycle of the supplied frequency.
     *
     * @param frequency - Frequency of the tone in Hz.
     * @param sampleRate - Audio sample rate.
     * @param inversion - 0x00 for normal audio; non-zero for inverted audio
     * @return - Tone waveform or goertzelSamples as a byte array of an int16 array.
     */
    public static byte[] buildToneSamples(int frequency, int sampleRate, int inversion) {

        // Needs a positive frequency and sampleRate. The rounded number of samples per cycle must
        // also be at least 2, because both peak samples are written unconditionally and a
        // one-sample tone has room for only one.
        if (frequency <= 0 || sampleRate <= 0) {
            throw new IllegalArgumentException();
        }

        // Worked sizes: 48000 Hz at 2000 Hz gives 24 samples (peak, 11 top, peak, 11 bottom), 48
        // bytes. At 3200 Hz it gives 15 samples (peak, 7 top, peak, 6 bottom), 30 bytes.
        int goertzelSamples = (int) Math.round((double) sampleRate / frequency);
        int goertzelSamplesHalf = goertzelSamples / 2;

        goertzelSamplesHalf--;

        //if odd number of goertzelSamples, the first half gets 1 more
        int firstHalf = goertzelSamplesHalf + (goertzelSamples & 0x01);

        byte[] peak = new byte[]{(byte) 0x80, (byte) 0x80};
        byte[] top2 = new byte[]{(byte) 0xFF, (byte) 0x01};
        byte[] bottom2 = new byte[]{(byte) 0x01, (byte) 0xFF};

        byte[] temp;
        // Inversion only swaps which pattern fills the first half and which fills the second; the
        // peak pattern is the same either way.
        if (inversion != 0) {
            temp = top2;
            top2 = bottom2;
            bottom2 = temp;
        }

        // one wave, two bytes per sample
        byte[] tone = new byte[goertzelSamples * 2];

        int offset = 0;
        System.arraycopy(peak, 0, tone, offset, 2);
        offset += 2;

        // fill half the wave
        for (int ii = 0; ii < firstHalf; ii++) {
            System.arraycopy(top2, 0, tone, offset, 2);
            offset += 2;
        }

        System.arraycopy(peak, 0, tone, offset, 2);
        offset += 2;

        // fill the other half of the wave
        for (int ii = 0; ii < goertzelSamplesHalf; ii++) {
            System.arraycopy(bottom2, 0, tone, offset, 2);
            offset += 2;
        }

        return tone;
    }


    /**
     * Layout: a fixed ASCII signature, 0x00, cmdType, subCmd and a big-endian 16-bit data length,
     * 14 header bytes in all. Then come the data and a CRC over header and data, low byte first.
     * One data byte therefore yields a 17-byte frame; data must be non-null.
     */
    public static byte[] buildVivoFrame(byte cmdType, byte subCmd, byte[] data) {
        // Minimal VIVO protocol frame builder with CRC16 checksum appended.

        // Set a flag indicating that a frame has been sent
        frameSent = true;

        // The length field holds the low 16 bits of data.length, high byte first, so 300 data
        // bytes are written as 0x01 0x2C.
        byte[] swHeader = new byte[]{'V', 'i', 'V', 'O', 't', 'e', 'c', 'h', '2',  //Software signature
                (byte) 0x00,
                cmdType,    //Reader command type
                subCmd,    //Reader sub command
                (byte) ((data.length & 0xFF00) >> 8),//length
                (byte) (data.length & 0x00FF)//length
        };
        byte[] dataFrame = new byte[data.length + swHeader.length];
        System.arraycopy(swHeader, 0, dataFrame, 0, swHeader.length);
        if (data.length > 0) {
            System.arraycopy(data, 0, dataFrame, swHeader.length, data.length);
        }

        //get CRC
        int i = 0;
        // Table-driven MSB-first CRC starting at 0xFFFF. crc is never masked, but each step reads
        // only bits 8–15 for the index and the result keeps only the low 16 bits, so the extra
        // high bits have no effect. & 0xFF also discards the sign extension of each data byte.
        int crc = 0xFFFF;
        int length = dataFrame.length;
        while (0 < length--) {
            crc = (crc << 8) ^ crcTable[((crc >> 8) ^ dataFrame[i++]) & 0xFF];
        }
        char crcLow = (char) (crc & 0xFF);
        char crcHigh = (char) ((crc & 0xFF00) >> 8);
        char[] check = new char[]{crcLow, crcHigh};
        byte[] frame = new byte[dataFrame.length + 2];

        //build software frame
        System.arraycopy(dataFrame, 0, frame, 0, dataFrame.length);
        // The low CRC byte comes before the high byte, the reverse of the big-endian length in the
        // header.
        frame[frame.length - 2] = (byte) check[0];//crc L
        frame[frame.length - 1] = (byte) check[1];//crc H

        return frame;
    }

    public static boolean isFrameSent(){
        return frameSent;
    }

    /**
     * Must be called before any framing or parsing call. buildFramedHex, buildUniPayCommand,
     * getDeviceId, parseSwipeData, parseEmvData and parseDeviceResponse all branch on the value
     * stored here.
     */
    public static void setDeviceType(DeviceType type) {
        deviceType = type;
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    /**
     * Encodes a map of hex tag to hex value as one header byte followed by TLVs, in the map's
     * iteration order, so a LinkedHashMap keeps insertion order. A key equal to "ERROR" in any
     * case is skipped, and an empty map returns null. Header 0 selects 0x05; any other value keeps
     * its low 8 bits, so 30 gives 0x1E.
     */
    public static byte[] encodeTlv(Map<String, String> tags, int header) {
        byte tlvHeader = 0x05;
        if (header == 0) {
            tlvHeader = 0x05;
        } else {
            tlvHeader = (byte)header;
        }
        List<Byte> list = new ArrayList<Byte>();
        list.add(tlvHeader);
        if(tags.size() == 0) {
            return null;
        }

        Set<String> keys = tags.keySet();
        Iterator it = keys.iterator();
        while(it.hasNext()) {
            String tag = (String)it.next();
            if(tag.equalsIgnoreCase("ERROR")) {
                continue;
            }
            byte[] tagBytes = hexToBytesFast(tag);
            for(int i = 0; i < tagBytes.length;i++) {
                list.add(tagBytes[i]);
            }
            // Example: "9F02" mapped to "000000001000" with header 30 encodes as 1E 9F 02 06 00 00
            // 00 00 10 00. An empty value string produces a zero length byte and no value bytes.
            byte[] valBytes = hexToBytesFast(tags.get(tag));
            int length = valBytes.length;
            // Lengths up to 127 take one byte. 128–255 take 0x81 plus one byte, so 200 becomes 81
            // C8. Above 255 they take 0x82 plus a big-endian pair, so 300 becomes 82 01 2C.
            // Lengths over 65535 keep only their low 16 bits.
            if (length > 255) {
                list.add((byte) 0x82);//length is 2 extra bytes
                list.add((byte)(length >> 8));
                list.add((byte)(length & 0xFF));
            } else if (length > 127) {
                list.add((byte)0x81);//length is 1 extra byte
                list.add((byte)length);
            } else {
                //normal length
                list.add((byte)length);
            }
            for(int i = 0; i < valBytes.length;i++) {
                list.add(valBytes[i]);
            }
        }

        byte[] arr = new byte[list.size()];
        for(int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    /**
     * No validation: the string must have even length, since an odd length reads past the end at
     * charAt(i + 1). Non-hex characters contribute -1 to the sum instead of failing.
     */
    public static byte[] hexToBytesFast(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Converts each char to lowercase hex with no zero padding, so widths vary: "A\n" gives "41a".
     * The result cannot be split back into characters without knowing each width.
     */
    public static String stringToHexCodes(String output) {
        char [] chars = output.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++)
        {
            hex.append(Integer.toHexString((int)chars[i]));
        }
        return hex.toString();
    }
    /**
     * Same output as bytesToHex, using the shared uppercase hexDigits table; >>> 4 on a value
     * already masked to 0–255 yields the high nibble.
     */
    public static String bytesToHexUpper(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        final char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexDigits[v >>> 4];
            hexChars[i * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();


    /**
     * Maps the encode-type byte of a swipe header. Any byte not listed, such as 0x82, 0x88–0x8F or
     * anything below 0x80, maps to UNKNOWN.
     */
    private static EncodeType mapEncodeType(byte b) {
        switch (b) {
            case (byte) 0x80:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_ISOABA;

            case (byte) 0x81:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_AAMVA;

            case (byte) 0x83:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Other;

            case (byte) 0x84:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Raw;

            case (byte) 0x85:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Jis_II;

            case (byte) 0x86:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Jis_I;

            case (byte) 0x87:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Jis_II_Security;

            //Contact-less Card Reader
            case (byte) 0x90:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_Others;

            case (byte) 0x91:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_Visa_Kernel1;

            case (byte) 0x92:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_MasterCard;

            case (byte) 0x93:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_Visa_Kernel3;

            case (byte) 0x94:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_AmericanExpress;

            case (byte) 0x95:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_JCB;

            case (byte) 0x96:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_Discover;

            case (byte) 0x97:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Contactless_UnionPay;

            case (byte) 0xc0:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Manual_Entry_Enhanced_Mode;

            default:
                return com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_UNKNOWN;
        }
    }

    /**
     * Maps the application byte of a contactless frame. 0x10, 0x12, 0x13 and values from 0x15 up
     * all return NONE, the same result as 0x00, so callers cannot tell an unknown byte from an
     * explicit none.
     */
    private static CtlsApplication mapCtlsApplication(byte b) {
        switch (b) {
            case (byte) 0x00:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_NONE;

            case (byte) 0x01:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_MASTERCARD;

            case (byte) 0x02:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_VISA;

            case (byte) 0x03:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_AMEX;

            case (byte) 0x04:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_DISCOVER;

            case (byte) 0x05:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_SPEEDPASS;

            case (byte) 0x06:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_GIFT_CARD;

            case (byte) 0x07:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_DINERS_CLUB;

            case (byte) 0x08:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_EN_ROUTE;

            case (byte) 0x09:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_JCB;

            case (byte) 0x0A:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_VIVO_DIAGNOSTIC;

            case (byte) 0x0B:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_HID;

            case (byte) 0x0C:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_MSR_SWIPE;

            case (byte) 0x0D:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_RESERVED;

            case (byte) 0x0E:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_DES_FIRE_TRACK_DATA;

            case (byte) 0x0F:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_DES_FIRE_RAW_DATA;

            case (byte) 0x11:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_RBS;

            case (byte) 0x14:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_VIVO_COMM;
            default:
                return com.zalratec.core.CtlsApplication.CTLS_APPLICATION_NONE;
        }
    }

    /**
     * Entry point for card-data packets. A null or empty buffer leaves out untouched. A buffer of
     * 14 bytes or fewer only sets protocolVersion. Longer buffers have their payload stored in
     * out.challenge and routed by deviceType to a flag-byte TLV layout or to a layout chosen by
     * the first payload byte.
     */
    public static void parseSwipeData(byte[] buffer, DeviceState out) {

        if (buffer == null || buffer.length == 0) {
            return;
        }
        int messageLength = buffer.length;

        out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;


        if (messageLength > 14) {
            // One device type keeps the whole buffer, header included, as its payload; every other
            // type reads a big-endian payload length from bytes 12–13 and takes the payload from
            // byte 14.
            if(deviceType == DeviceType.DEVICE_AUGUSTA){
                out.challenge = new byte[buffer.length];
                System.arraycopy(buffer, 0, out.challenge, 0, buffer.length);
            } else {
                // Example: bytes 12–13 of 0x01 0x20 give a 288-byte payload. A zero length stops
                // parsing with only protocolVersion set.
                int tlvLen = (buffer[12] & 0x00FF) << 8 | (buffer[13] & 0x00FF);
                if (tlvLen == 0)
                    return;
                out.challenge = new byte[tlvLen];
                // When the declared length runs past the buffer, the copy is skipped and the
                // payload stays an all-zero array of the declared size; parsing then continues on
                // those zeros.
                if(tlvLen + 14 <= buffer.length)
                    System.arraycopy(buffer, 14, out.challenge, 0, tlvLen);
            }

            byte[] cardData = out.challenge;
            // In this group, bit 0 of the first payload byte is the online flag and the TLV stream
            // starts at the second byte.
            if (deviceType == DeviceType.DEVICE_VP3300_AJ ||
                    deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
                    deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
                    deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
                    deviceType == DeviceType.DEVICE_KIOSK_III ||
                    deviceType == DeviceType.DEVICE_VP3300_USB ||
                    deviceType == DeviceType.DEVICE_VENDI ||
                    deviceType == DeviceType.DEVICE_VP3300_BT ||
                    deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
                    deviceType == DeviceType.DEVICE_VP2000 ||
                    deviceType == DeviceType.DEVICE_NEO2_BT ||
                    deviceType == DeviceType.DEVICE_NEO2_USB ||
                    deviceType == DeviceType.DEVICE_VP8800 ||
                    deviceType == DeviceType.DEVICE_VP8800_BT ||
                    deviceType == DeviceType.DEVICE_VP3300_COM) {

                // These readers use bit 0 of byte0 as the online flag and TLVs start at byte1.
                boolean isOnline = (cardData[0] & 0x01) == 0x01;
                out.online = isOnline;

                // One type in the group is always treated as online, and its online payload is
                // parsed from byte 0 rather than byte 1.
                if (deviceType == DeviceType.DEVICE_VP2000) {
                    out.online = true;
                    isOnline = true;
                }

                if (!isOnline) {
                    // With EMV enabled, the high bit of out.attempts carries a request flag and is
                    // stripped before the comparisons: 0x80000007 sets the flag and leaves 7.
                    // Values 7 and 17 each rebuild out.signature from a chosen tag list and reset
                    // attempts to 0.
                    if (CardReader.emvEnabled) {
                        //special handling for requesting session keys
                        boolean requestingSessionKeys = false;
                        if ((out.attempts & 0x80000000) != 0)
                            requestingSessionKeys = true;
                        out.attempts &= 0x7FFFFFFF;
                        if(out.attempts == 7){
                            byte[] trackData = new byte[cardData.length - 1];
                            System.arraycopy(cardData, 1, trackData, 0, trackData.length);
                            // parseTlv returns three maps. In this mode most tags come from the
                            // plain "tags" map, while "57" is taken from the encrypted map.
                            Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                            Map<String, byte[]> tLvs = newParsed.get("tags");
                            out.tagsMapB = newParsed.get("encrypted");
                            out.tagsMapC = newParsed.get("masked");
                            Map<String, byte[]> tempMap = new LinkedHashMap<String, byte[]>();

                            tempMap.put("57", out.tagsMapB.get("57"));
                            tempMap.put("DF4A", tLvs.get("DF4A"));
                            byte[] df4cBytes = tLvs.get("DF4C");
                            if(df4cBytes != null && df4cBytes.length > 0) {
                                String df4cStr = bytesToHex(df4cBytes);
                                // When the DF4C value contains "CCCC" in hex, each nibble is
                                // rewritten as one byte: nibble C becomes 0x2A and any other
                                // nibble d becomes 0x3d. Example: hex "12CC" becomes bytes 31 32
                                // 2A 2A.
                                if (df4cStr.contains("CCCC")) {
                                    String df4cNewStr = "";
                                    for (int i = 0; i < df4cStr.length(); i++) {
                                        char df4cChar = df4cStr.charAt(i);
                                        if (df4cChar == 'C') {
                                            df4cNewStr += "2A";
                                        } else {
                                            df4cNewStr += "3";
                                            df4cNewStr += df4cChar;
                                        }
                                    }
                                    // The rebuilt string consists only of two-character hex pairs,
                                    // so parseHexStrict always decodes it here.
                                    byte[] df4cNewBytes = parseHexStrict(df4cNewStr);
                                    tempMap.put("DF4C", df4cNewBytes);
                                } else {
                                    tempMap.put("DF4C", df4cBytes);
                                }
                            } else {
                                tempMap.put("DF4C", df4cBytes);
                            }
                            tempMap.put("84", tLvs.get("84"));

                            // The high nibble of the first byte picks one of two fixed two-byte
                            // values; a missing or empty tag gets the same value as a non-zero
                            // nibble.
                            byte[] df39Bytes = tLvs.get("9F39");
                            if (df39Bytes != null && df39Bytes.length > 0) {
                                byte highNibble = (byte) (df39Bytes[0] & 0xF0);
                                if (highNibble == 0) {
                                    tempMap.put("9F39", new byte[]{0x05, 0x10});
                                } else {
                                    tempMap.put("9F39", new byte[]{(byte) 0x90, 0x10});
                                }
                            } else {
                                tempMap.put("9F39", new byte[]{(byte) 0x90, 0x10});
                            }

                            tempMap.put("5F34", tLvs.get("5F34"));
                            tempMap.put("9F27", tLvs.get("9F27"));
                            tempMap.put("9F02", tLvs.get("9F02"));
                            tempMap.put("9F03", tLvs.get("9F03"));
                            tempMap.put("9F34", tLvs.get("9F34"));
                            tempMap.put("9F35", tLvs.get("9F35"));
                            tempMap.put("9F1E", tLvs.get("9F1E"));
                            tempMap.put("9F53", new byte[]{0x52});
                            tempMap.put("9F09", tLvs.get("9F09"));
                            tempMap.put("9F41", tLvs.get("9F41"));
                            tempMap.put("DF4D", new byte[]{0x05, 0, 0, 0x50, 0});

                            tempMap.put("9F26", tLvs.get("9F26"));
                            tempMap.put("9F10", tLvs.get("9F10"));
                            tempMap.put("82", tLvs.get("82"));
                            tempMap.put("9F36", tLvs.get("9F36"));
                            tempMap.put("9F37", tLvs.get("9F37"));
                            tempMap.put("9F37", tLvs.get("9F37"));
                            tempMap.put("95", tLvs.get("95"));
                            tempMap.put("9A", tLvs.get("9A"));
                            tempMap.put("9C", tLvs.get("9C"));
                            tempMap.put("9F33", tLvs.get("9F33"));
                            tempMap.put("9F15", new byte[2]);
                            tempMap.put("DF21", tLvs.get("DF21"));
                            // DF4F is a single 0x00 byte when the request flag was set and 0x03
                            // otherwise; DF4B, further down, is included only when the flag is
                            // clear.
                            if(requestingSessionKeys) {
                                tempMap.put("DF4F", new byte[1]);
                            } else {
                                tempMap.put("DF4F", new byte[]{0x03});
                            }
                            tempMap.put("9F07", tLvs.get("9F07"));
                            tempMap.put("5F25", tLvs.get("5F25"));
                            tempMap.put("5F24", tLvs.get("5F24"));
                            tempMap.put("5F28", tLvs.get("5F28"));
                            tempMap.put("5F28", tLvs.get("5F28"));
                            if(!requestingSessionKeys) {
                                tempMap.put("DF4B", tLvs.get("DF4B"));
                            }

                            // DF34 is kept only when it has at least 3 bytes. Otherwise a
                            // non-empty CardReader.cachedData is used instead, and if neither
                            // exists the tag is left out.
                            byte[] df34 = tLvs.get("DF34");
                            if(df34 != null && df34.length >= 3) {
                                tempMap.put("DF34",  df34);
                            } else if(CardReader.cachedData != null && CardReader.cachedData.length > 0) {
                                tempMap.put("DF34",  CardReader.cachedData);
                            }

                            // tempMap keeps every key that was put, even with a null value. The
                            // conversion below turns null or empty values into "", so encodeTlv
                            // still writes the tag with length zero. Both maps are LinkedHashMaps,
                            // so the encoded tags follow the order of the puts.
                            out.tagsMapA = tempMap;
                            Map<String, String> sparseMap = new LinkedHashMap<String, String>();
                            Set<String> keys = out.tagsMapA.keySet();
                            Iterator it = keys.iterator();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                byte[] value = out.tagsMapA.get(key);
                                if (value != null && value.length != 0) {
                                    sparseMap.put(key, encodeHex(value));
                                } else {
                                    sparseMap.put(key, "");
                                }
                            }
                            // Header 30 becomes byte 0x1E and is removed by the copy from index 1,
                            // so signature holds only the TLVs and offset is their byte count.
                            // Mode 7 always has keys in tempMap, so encodeTlv returns an array
                            // here.
                            byte[] tlvData = encodeTlv(sparseMap,30);
                            out.signature = new byte[tlvData.length - 1];
                            System.arraycopy(tlvData, 1, out.signature, 0, tlvData.length - 1);
                            out.offset = out.signature.length;
                            // This mode marks the result ready with AES transport and clears
                            // attempts, so the next packet goes through the normal path.
                            out.ready = true;
                            out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
                            out.attempts = 0;
                            return;
                        }
                        // Mode 17 keeps only DF4A and DF4C when non-empty, DF4B when present, and
                        // DF34 under the same rule as mode 7. The signature, transport and
                        // attempts reset are handled as in mode 7.
                        if(out.attempts == 17){
                            byte[] trackData = new byte[cardData.length - 1];
                            System.arraycopy(cardData, 1, trackData, 0, trackData.length);
                            Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                            Map<String, byte[]> tLvs = newParsed.get("tags");
                            out.tagsMapB = newParsed.get("encrypted");
                            out.tagsMapC = newParsed.get("masked");


                            Map<String, byte[]> tempMap = new LinkedHashMap<String, byte[]>();


                            byte[] df4aBytes = tLvs.get("DF4A");
                            if(df4aBytes != null && df4aBytes.length > 0) {
                                tempMap.put("DF4A", df4aBytes);
                            }
                            byte[] df4cBytes = tLvs.get("DF4C");
                            if(df4cBytes != null && df4cBytes.length > 0) {
                                tempMap.put("DF4C", df4cBytes);
                            }
                            byte[] df4bBytes = tLvs.get("DF4B");
                            if(df4bBytes != null) {
                                tempMap.put("DF4B", df4bBytes);
                            }

                            byte[] df34 = tLvs.get("DF34");
                            if(df34 != null && df34.length >= 3) {
                                tempMap.put("DF34", df34);
                            } else if(CardReader.cachedData != null && CardReader.cachedData.length > 0) {
                                tempMap.put("DF34", CardReader.cachedData);
                            }

                            out.tagsMapA = tempMap;
                            Map<String, String> sparseMap = new LinkedHashMap<String, String>();
                            Set<String> keys = out.tagsMapA.keySet();
                            Iterator it = keys.iterator();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                byte[] value = out.tagsMapA.get(key);
                                if (value != null && value.length != 0) {
                                    sparseMap.put(key, encodeHex(value));
                                } else {
                                    sparseMap.put(key, "");
                                }
                            }
                            byte[] tlvData = encodeTlv(sparseMap,30);
                            out.signature = new byte[tlvData.length - 1];
                            System.arraycopy(tlvData, 1, out.signature, 0, tlvData.length - 1);
                            out.offset = out.signature.length;
                            out.ready = true;
                            out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
                            out.attempts = 0;
                            return;
                        }
                    }
                    // Default offline path: the TLVs after the flag byte must include DFEE23 in
                    // the plain map, or the method returns with only tagsMapA replaced. The DFEE23
                    // value is copied to rawReply and decoded by parseEmvData as a fixed-layout
                    // track record.
                    byte[] trackData = new byte[cardData.length - 1];
                    System.arraycopy(cardData, 1, trackData, 0, trackData.length);
                    Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                    out.tagsMapA = newParsed.get("tags");
                    byte[] responseArr = out.tagsMapA.get("DFEE23");
                    if (responseArr == null)
                        return;
                    out.tagsMapB = newParsed.get("encrypted");
                    out.tagsMapC = newParsed.get("masked");
                    out.rawReply = new byte[responseArr.length];
                    System.arraycopy(responseArr, 0, out.rawReply, 0, responseArr.length);

                    parseEmvData(responseArr, out);
                    //need to prepare signature
                    Map<String, String> sparseMap = new HashMap<String, String>();
                    Set<String> keys = out.tagsMapA.keySet();
                    Iterator it = keys.iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        //skip DFEE23
                        if (!key.equalsIgnoreCase("DFEE23")) {
                            byte[] value = out.tagsMapA.get(key);
                            sparseMap.put(key, CardReaderUtil.encodeHex(value));
                        }
                    }
                    byte[] tlvData = encodeTlv(sparseMap,30);
                    if (tlvData == null)
                        return;
                    out.signature = new byte[tlvData.length - 1];//skip TLV header byte
                    System.arraycopy(tlvData, 1, out.signature, 0, tlvData.length - 1);
                    out.offset = out.signature.length;
                    // attempts can only be 7 or 17 here when EMV is disabled, since the EMV path
                    // returns for those values; they are reset to 0, and any other value is left
                    // as it was.
                    if (out.attempts != 7 && out.attempts != 17)
                        return;
                    out.attempts = 0;
                } else {
                    byte[] cardBuffer;
                    if(deviceType == DeviceType.DEVICE_VP2000) {
                        cardBuffer = new byte[cardData.length];
                        System.arraycopy(cardData, 0, cardBuffer, 0, cardData.length);
                    }  else{
                        cardBuffer = new byte[cardData.length - 1];
                        System.arraycopy(cardData, 1, cardBuffer, 0, cardData.length - 1);
                    }

                    // The three maps from this payload replace any maps left in out by an earlier
                    // packet.
                    Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(cardBuffer);
                    out.tagsMapA = newParsed.get("tags");
                    out.tagsMapB = newParsed.get("encrypted");
                    out.tagsMapC = newParsed.get("masked");

                    // In the online layout, encrypted FFEE13 and FFEE14 become sessionKey and
                    // nonce, while plain or masked copies of the same tags become the text track
                    // fields below.
                    byte[] blockKeyArr = out.tagsMapB.get("FFEE13");
                    if (blockKeyArr != null && blockKeyArr.length > 0) {
                        out.sessionKey = new byte[blockKeyArr.length];
                        System.arraycopy(blockKeyArr, 0, out.sessionKey, 0, blockKeyArr.length);
                    }
                    byte[] nonceArr = out.tagsMapB.get("FFEE14");
                    if (nonceArr != null && nonceArr.length > 0) {
                        out.nonce = new byte[nonceArr.length];
                        System.arraycopy(nonceArr, 0, out.nonce, 0, nonceArr.length);
                    }

                    boolean isReset = false;
                    boolean hasTrackData = true;

                    // The KSN is only taken when track 1 or track 2 data is present.
                    byte[] resetArr = out.tagsMapA.get("FFEE13");
                    if (resetArr != null && resetArr.length > 0) {
                        // bytesToAscii returns non-null for a non-empty array, so length() always
                        // has a string here; sequenceNumber carries the track 1 text length.
                        out.serialNumber = bytesToAscii(resetArr);
                        out.sequenceNumber = out.serialNumber.length();
                        isReset = true;
                    } else {
                        resetArr = out.tagsMapC.get("FFEE13");
                        if (resetArr != null && resetArr.length > 0) {
                            out.serialNumber = bytesToAscii(resetArr);
                            out.sequenceNumber = out.serialNumber.length();
                            isReset = true;
                        }
                    }
                    resetArr = out.tagsMapA.get("FFEE14");
                    if (resetArr != null && resetArr.length > 0) {
                        out.firmwareVersion = bytesToAscii(resetArr);
                        out.retryCount = out.firmwareVersion.length();
                    } else {
                        resetArr = out.tagsMapC.get("FFEE14");
                        if (resetArr != null && resetArr.length > 0) {
                            out.firmwareVersion = bytesToAscii(resetArr);
                            out.retryCount = out.firmwareVersion.length();
                        } else {
                            // hasTrackData ends false only when FFEE14 is missing from both maps
                            // and FFEE13 was not found either; key data is read in every other
                            // case.
                            hasTrackData = isReset;
                        }
                    }
                    if (hasTrackData) {
                        // When both FFEE12 and DFEE12 are present, DFEE12 is read second and
                        // replaces the first value.
                        resetArr = out.tagsMapA.get("FFEE12");
                        if (resetArr != null && resetArr.length > 0) {
                            out.keyData = new byte[resetArr.length];
                            System.arraycopy(resetArr, 0, out.keyData, 0, resetArr.length);
                        }
                        resetArr = out.tagsMapA.get("DFEE12");
                        if (resetArr != null && resetArr.length > 0) {
                            out.keyData = new byte[resetArr.length];
                            System.arraycopy(resetArr, 0, out.keyData, 0, resetArr.length);
                        }
                    }
                }
            } else {
                // Every device type outside the group reaches this branch. Modes 7 and 17 exist
                // here for one type only; they parse TLVs from payload byte 6 instead of byte 1,
                // take "57" from the plain map and leave ready false.
                if (deviceType == DeviceType.DEVICE_AUGUSTA && CardReader.emvEnabled) {
                    //special handling for requesting session keys
                    boolean requestingSessionKeys = false;
                    if ((out.attempts & 0x80000000) != 0)
                        requestingSessionKeys = true;
                    out.attempts &= 0x7FFFFFFF;
                    if (out.attempts == 7) {
                        byte[] trackData = new byte[cardData.length - 6];
                        System.arraycopy(cardData, 6, trackData, 0, cardData.length - 6);
                        Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                        Map<String, byte[]> tLvs = newParsed.get("tags");
                        out.tagsMapB = newParsed.get("encrypted");
                        out.tagsMapC = newParsed.get("masked");
                        Map<String, byte[]> tempMap = new LinkedHashMap<String, byte[]>();

                        tempMap.put("57", tLvs.get("57"));
                        tempMap.put("DF4A", tLvs.get("DF4A"));
                        byte[] df4cBytes = tLvs.get("DF4C");
                        if (df4cBytes != null && df4cBytes.length > 0) {
                            String df4cStr = bytesToHex(df4cBytes);
                            if (df4cStr.contains("CCCC")) {
                                String df4cNewStr = "";
                                for (int i = 0; i < df4cStr.length(); i++) {
                                    char df4cChar = df4cStr.charAt(i);
                                    if (df4cChar == 'C') {
                                        df4cNewStr += "2A";
                                    } else {
                                        df4cNewStr += "3";
                                        df4cNewStr += df4cChar;
                                    }
                                }
                                tempMap.put("DF4C", parseHexStrict(df4cNewStr));
                            } else {
                                tempMap.put("DF4C", df4cBytes);
                            }
                        } else {
                            tempMap.put("DF4C", df4cBytes);
                        }
                        tempMap.put("84", tLvs.get("84"));

                        byte[] df39Bytes = tLvs.get("9F39");
                        if (df39Bytes != null && df39Bytes.length > 0) {
                            byte highNibble = (byte) (df39Bytes[0] & 0xF0);
                            if (highNibble == 0) {
                                tempMap.put("9F39", new byte[]{0x05, 0x10});
                            } else {
                                tempMap.put("9F39", new byte[]{(byte) 0x90, 0x10});
                            }
                        } else {
                            tempMap.put("9F39", new byte[]{(byte) 0x90, 0x10});
                        }

                        tempMap.put("5F34", tLvs.get("5F34"));
                        tempMap.put("9F27", tLvs.get("9F27"));
                        tempMap.put("9F02", tLvs.get("9F02"));
                        tempMap.put("9F03", tLvs.get("9F03"));
                        tempMap.put("9F34", tLvs.get("9F34"));
                        tempMap.put("9F35", tLvs.get("9F35"));
                        tempMap.put("9F1E", tLvs.get("9F1E"));
                        tempMap.put("9F53", new byte[]{0x52});
                        tempMap.put("9F09", tLvs.get("9F09"));
                        tempMap.put("9F41", tLvs.get("9F41"));
                        tempMap.put("DF4D", new byte[]{0x05, 0, 0, 0x50, 0});

                        tempMap.put("9F26", tLvs.get("9F26"));
                        tempMap.put("9F10", tLvs.get("9F10"));
                        tempMap.put("82", tLvs.get("82"));
                        tempMap.put("9F36", tLvs.get("9F36"));
                        tempMap.put("9F37", tLvs.get("9F37"));
                        tempMap.put("9F37", tLvs.get("9F37"));
                        tempMap.put("95", tLvs.get("95"));
                        tempMap.put("9A", tLvs.get("9A"));
                        tempMap.put("9C", tLvs.get("9C"));
                        tempMap.put("9F33", tLvs.get("9F33"));
                        tempMap.put("9F15", new byte[2]);
                        tempMap.put("DF21", tLvs.get("DF21"));
                        if (requestingSessionKeys) {
                            tempMap.put("DF4F", new byte[1]);
                        } else {
                            tempMap.put("DF4F", new byte[]{0x03});
                        }
                        tempMap.put("9F07", tLvs.get("9F07"));
                        tempMap.put("5F25", tLvs.get("5F25"));
                        tempMap.put("5F24", tLvs.get("5F24"));
                        tempMap.put("5F28", tLvs.get("5F28"));
                        tempMap.put("5F28", tLvs.get("5F28"));
                        if (!requestingSessionKeys) {
                            tempMap.put("DF4B", tLvs.get("DF4B"));
                        }

                        byte[] df34 = tLvs.get("DF34");
                        if (df34 != null && df34.length >= 3) {
                            tempMap.put("DF34", df34);
                        } else if (CardReader.cachedData != null && CardReader.cachedData.length > 0) {
                            tempMap.put("DF34", CardReader.cachedData);
                        }

                        out.tagsMapA = tempMap;
                        Map<String, String> sparseMap = new LinkedHashMap<String, String>();
                        Set<String> keys = out.tagsMapA.keySet();
                        Iterator it = keys.iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            byte[] value = out.tagsMapA.get(key);
                            if (value != null && value.length != 0) {
                                sparseMap.put(key, encodeHex(value));
                            } else {
                                sparseMap.put(key, "");
                            }
                        }
                        byte[] tlvData = encodeTlv(sparseMap, 30);
                        out.signature = new byte[tlvData.length - 1];
                        System.arraycopy(tlvData, 1, out.signature, 0, tlvData.length - 1);
                        out.offset = out.signature.length;
                        out.ready = false;
                        out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
                        out.attempts = 0;
                        return;
                    }
                    if (out.attempts == 17) {
                        byte[] trackData = new byte[cardData.length - 6];
                        System.arraycopy(cardData, 6, trackData, 0, cardData.length - 6);
                        Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                        Map<String, byte[]> tLvs = newParsed.get("tags");
                        out.tagsMapB = newParsed.get("encrypted");
                        out.tagsMapC = newParsed.get("masked");

                        Map<String, byte[]> tempMap = new LinkedHashMap<String, byte[]>();

                        byte[] df4aBytes = tLvs.get("DF4A");
                        if (df4aBytes != null && df4aBytes.length > 0) {
                            tempMap.put("DF4A", df4aBytes);
                        }
                        byte[] df4cBytes = tLvs.get("DF4C");
                        if (df4cBytes != null && df4cBytes.length > 0) {
                            tempMap.put("DF4C", df4cBytes);
                        }
                        byte[] df4bBytes = tLvs.get("DF4B");
                        if (df4bBytes != null) {
                            tempMap.put("DF4B", df4bBytes);
                        }

                        byte[] df34 = tLvs.get("DF34");
                        if (df34 != null && df34.length >= 3) {
                            tempMap.put("DF34", df34);
                        } else if (CardReader.cachedData != null && CardReader.cachedData.length > 0) {
                            tempMap.put("DF34", CardReader.cachedData);
                        }

                        out.tagsMapA = tempMap;
                        Map<String, String> sparseMap = new LinkedHashMap<String, String>();
                        Set<String> keys = out.tagsMapA.keySet();
                        Iterator it = keys.iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            byte[] value = out.tagsMapA.get(key);
                            if (value != null && value.length != 0) {
                                sparseMap.put(key, encodeHex(value));
                            } else {
                                sparseMap.put(key, "");
                            }
                        }
                        byte[] tlvData = encodeTlv(sparseMap, 30);
                        out.signature = new byte[tlvData.length - 1];
                        System.arraycopy(tlvData, 1, out.signature, 0, tlvData.length - 1);
                        out.offset = out.signature.length;
                        out.ready = false;
                        out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
                        out.attempts = 0;
                        return;
                    }
                }

                // Other types switch on the first payload byte. 0x00 needs 0x00 0x11 at bytes 5–6
                // and then follows the DFEE23 path; 0x01 is a plain TLV stream; 0x02 goes whole to
                // parseEmvData; 0x60 is decoded inline; any other value parses nothing further.
                if (cardData[0] == (byte) 0x0) {
                    if (cardData[5] == (byte) 0x0 && cardData[6] == 0x11) {
                        byte[] trackData = new byte[cardData.length - 1];

                        System.arraycopy(cardData, 1, trackData, 0, trackData.length);
                        Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                        out.tagsMapA = newParsed.get("tags");
                        byte[] responseArr = out.tagsMapA.get("DFEE23");
                        if (responseArr == null)
                            return;
                        out.tagsMapB = newParsed.get("encrypted");
                        out.tagsMapC = newParsed.get("masked");
                        out.rawReply = new byte[responseArr.length];
                        System.arraycopy(responseArr, 0, out.rawReply, 0, responseArr.length);

                        parseEmvData(responseArr, out);
                        //need to prepare signature
                        Map<String, String> newMap = new HashMap<String, String>();
                        Set<String> keys = out.tagsMapA.keySet();
                        Iterator it = keys.iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            //skip DFEE23
                            if (!key.equalsIgnoreCase("DFEE23")) {
                                byte[] value = out.tagsMapA.get(key);
                                newMap.put(key, encodeHex(value));
                            }
                        }
                        // Same signature rule as the offline path above: every plain tag except
                        // DFEE23, with the header byte removed.
                        byte[] tlvData = encodeTlv(newMap,30);
                        out.signature = new byte[tlvData.length - 1];//skip TLV header byte
                        System.arraycopy(tlvData, 1, out.signature, 0, tlvData.length - 1);
                        out.offset = out.signature.length;
                    } else {
                        return;
                    }

                } else if (cardData[0] == (byte) 0x01) {
                    byte[] trackData = new byte[cardData.length - 1];
                    System.arraycopy(cardData, 1, trackData, 0, trackData.length);
                    Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(trackData);
                    out.tagsMapA = newParsed.get("tags");
                    out.tagsMapB = newParsed.get("encrypted");
                    out.tagsMapC = newParsed.get("masked");

                } else if (cardData[0] == (byte) 0x02) {
                    parseEmvData(cardData, out);
                } else if (cardData[0] == (byte) 0x60) {
                    // Fixed layout: byte 3 encode type, bytes 5–7 track lengths, byte 8 track
                    // flags, byte 9 cipher flags, text tracks from byte 10. Each read is
                    // bounds-checked, and a short payload returns with whatever was filled in so
                    // far.
                    int checkLen;
                    int messageIndex;

                    if (cardData.length < 10) {
                        return;
                    }

                    //Get the embedded encode type (track encode)
                    out.requestHeader = mapEncodeType(cardData[3]);
                    // Field names are reused: sequenceNumber, retryCount and errorCode hold the
                    // track 1, 2 and 3 lengths, and serialNumber, firmwareVersion and modelName
                    // hold the track texts.
                    out.sequenceNumber = cardData[5] & 0xFF;
                    out.retryCount = cardData[6] & 0xFF;
                    out.errorCode = cardData[7] & 0xFF;
                    byte trackFlags = cardData[8];
                    byte cipherFlags = cardData[9];

                    //Get the tracks for encode type
                    if ((trackFlags & 0x01) == 0x01) {
                        if (out.sequenceNumber + 10 > cardData.length) {
                            return;
                        }
                        out.serialNumber = bytesToPrintable(Arrays.copyOfRange(cardData, 10, out.sequenceNumber + 10));
                        messageIndex = out.sequenceNumber + 10;
                    } else {
                        messageIndex = 10;
                    }
                    // one byte is skipped after the track 1 area
                    messageIndex += 1;

                    //Get tracks data
                    if ((trackFlags & 0x02) == 0x02) {
                        if (messageIndex + out.retryCount > cardData.length) {
                            return;
                        }
                        System.arraycopy(cardData, messageIndex, new byte[out.retryCount], 0, out.retryCount);
                        out.firmwareVersion = bytesToPrintable(Arrays.copyOfRange(cardData, messageIndex, out.retryCount + messageIndex));
                        messageIndex += out.retryCount;
                    }

                    if ((trackFlags & 0x04) == 0x04) {
                        if (messageIndex + out.errorCode > cardData.length) {
                            return;
                        }
                        out.modelName = bytesToPrintable(Arrays.copyOfRange(cardData, messageIndex, messageIndex + out.errorCode));
                        messageIndex += out.errorCode;
                    }

                    // Get any encryption related data
                    boolean isDes;
                    // Track flag bit 0x10 chooses AES, which rounds encrypted blocks to 16 bytes;
                    // otherwise TDES is used with 8-byte blocks.
                    if ((trackFlags & 0x10) == 0x10) {
                        out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
                        isDes = false;
                    } else {
                        out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_TDES;
                        isDes = true;
                    }

                    //Get encrypted track blocks
                    if ((cipherFlags & 0x01) == 0x01) {
                        // Encrypted track 1 is sized by rounding its clear length up: 37 bytes
                        // become 40 under TDES and 48 under AES.
                        checkLen = alignToBlock(isDes, out.sequenceNumber);
                        if (messageIndex + checkLen > cardData.length) {
                            return;
                        }
                        out.sessionKey = new byte[checkLen];
                        System.arraycopy(cardData, messageIndex, out.sessionKey, 0, checkLen);
                        messageIndex += checkLen;
                    }
                    if ((cipherFlags & 0x02) == 0x02) {
                        checkLen = alignToBlock(isDes, out.retryCount);
                        if (messageIndex + checkLen > cardData.length) {
                            return;
                        }
                        out.nonce = new byte[checkLen];
                        System.arraycopy(cardData, messageIndex, out.nonce, 0, checkLen);
                        messageIndex += checkLen;
                    }
                    if ((cipherFlags & 0x04) == 0x04) {
                        checkLen = alignToBlock(isDes, out.errorCode);
                        if (messageIndex + checkLen > cardData.length) {
                            return;
                        }
                        out.cipherText = new byte[checkLen];
                        System.arraycopy(cardData, messageIndex, out.cipherText, 0, checkLen);
                        messageIndex += checkLen;
                    }
                    // Skipped fields: cipher bit 0x40 covers 8 bytes and bits 0x08, 0x10 and 0x20
                    // cover 20 bytes each, so all four together skip 68 bytes.
                    if ((cipherFlags & 0x40) == 0x40) {
                        messageIndex += 8;
                    }
                    if ((cipherFlags & 0x08) == 0x08) {
                        messageIndex += 20;
                    }
                    if ((cipherFlags & 0x10) == 0x10) {
                        messageIndex += 20;
                    }
                    if ((cipherFlags & 0x20) == 0x20) {
                        messageIndex += 20;
                    }

                    out.hashValue = new byte[0];
                    // Track flag bit 0x80 reads a 10-byte value into hashValue; without the flag,
                    // hashValue stays an empty array rather than null.
                    if ((trackFlags & 0x80) == 0x80) {
                        checkLen = 10;
                        if (messageIndex + checkLen > cardData.length) {
                            return;
                        }
                        byte[] temp = new byte[checkLen];
                        System.arraycopy(cardData, messageIndex, temp, 0, checkLen);
                        if (Arrays.equals(temp, new byte[checkLen])) {
                            out.hashValue = temp;
                            messageIndex += checkLen;

                        } else {
                            out.hashValue = Arrays.copyOfRange(cardData, messageIndex, messageIndex + 10);
                            messageIndex += 10;
                        }
                    }

                    // The key data is always last
                    if ((cipherFlags & 0x80) == 0x80) {
                        // Cipher flag bit 0x80 reads 10 bytes of key data right after the last
                        // field that was read or skipped.
                        checkLen = 10;
                        if (messageIndex + checkLen > cardData.length) {
                            return;
                        }
                        out.keyData = new byte[checkLen];
                        System.arraycopy(cardData, messageIndex, out.keyData, 0, checkLen);
                    }

                }
            }
        }
    }

    /**
     * Rounds len up to the cipher block size, 8 for DES and 16 otherwise: 37 gives 40 or 48, 16
     * stays 16 for both, and 0 stays 0.
     */
    private static int alignToBlock(boolean isDes, int len) {
        if (isDes) {
            if (len % 8 == 0) {
                return len;
            } else {
                return (((len / 8) + 1) * 8);
            }
        } else {
            if (len % 16 == 0) {
                return len;
            } else {
                return (((len / 16) + 1) * 16);
            }
        }
    }


    /**
     * Decodes a fixed-layout swipe record into out: clear track texts, encrypted track blocks,
     * skipped MAC fields, reader serial and key data, all read with one running index. A buffer
     * under 10 bytes does nothing. A field that would overrun the buffer ends parsing with earlier
     * fields kept, and fields not present keep their previous values.
     */
    public static void parseEmvData(byte[] buffer, DeviceState out) {

        byte[] subBuffer;
        byte trackFlags;
        byte cipherFlags;
        int customDataLength;
        int macSize;
        int messageIndex;

        if (buffer == null || buffer.length < 10) {
            return;
        }

        // Header: byte 3 encode type, byte 4 command code, bytes 5–7 track lengths, byte 8 track
        // flags, byte 9 cipher flags. Both device branches read the same header but place the
        // tracks differently.
        if (deviceType == DeviceType.DEVICE_AUGUSTA) {
            out.requestHeader = mapEncodeType(buffer[3]);   // byte[3]: Encode Data Type
            byte commandCode = buffer[4];
            out.sequenceNumber = buffer[5] & 0xFF;            // byte[5]: Track1 Length
            out.retryCount = buffer[6] & 0xFF;                // byte[6]: Track2 Length
            out.errorCode = buffer[7] & 0xFF;                 // byte[7]: Track3 Length
            trackFlags = buffer[8];
            cipherFlags = buffer[9];

            // Command bit 0x40 inserts a custom-data block, with its length at byte 10, its bytes
            // from byte 11 and the tracks after it. A zero length or an overrun returns. Bit 0 of
            // the first custom byte selects 32-byte MAC fields instead of 20.
            if ((commandCode & 0x40) == 0x40) {
                if (buffer.length < 11) {
                    return;
                }
                customDataLength = buffer[10] & 0xFF;
                if (customDataLength == 0 || 11 + customDataLength > buffer.length) {
                    return;
                }
                out.payload = new byte[customDataLength];
                System.arraycopy(buffer, 11, out.payload, 0, customDataLength);
                messageIndex = customDataLength + 11;
                if ((out.payload[0] & 0x01) == 0x01) {
                    macSize = 32;
                } else {
                    macSize = 20;
                }
            } else {
                customDataLength = 0;
                messageIndex = 10;
                macSize = 20;
            }

            //Get the tracks for encode type
            int track1Flag = trackFlags & 0x01;
            int track1End;
            // For this device type a separator byte follows track 1 unless the encode type is
            // 0x80. Example: encode 0x81 with a 20-byte track 1 at byte 10 ends at 30, so track 2
            // starts at 31.
            if (track1Flag == 1) {
                if (out.sequenceNumber + messageIndex > buffer.length) {
                    return;
                }
                out.serialNumber = bytesToPrintable(Arrays.copyOfRange(buffer, messageIndex, out.sequenceNumber + messageIndex));
                messageIndex = out.sequenceNumber + messageIndex;
                // one extra byte follows track 1 unless the encoding is ISO/ABA
                track1End = buffer[3] == (byte) 0x80 ? messageIndex : messageIndex + 1;
            } else {
                track1End = messageIndex;
            }
            int track2Flag = trackFlags & 0x02;
            if (track2Flag == 0x02) {
                if (track1End + out.retryCount > buffer.length) {
                    return;
                }
                subBuffer = new byte[out.retryCount];
                System.arraycopy(buffer, track1End, subBuffer, 0, out.retryCount);
                out.firmwareVersion = bytesToPrintable(subBuffer);
                messageIndex = out.retryCount + track1End;
            }
            // Track 3 starts at byte 10 when neither track 1 nor track 2 is flagged, even after a
            // custom block. Otherwise it follows the last track plus one separator byte, again
            // except for encode type 0x80.
            int track3Start;
            if (track1Flag == 0 && track2Flag == 0) {
                track3Start = 10;
            } else if (buffer[3] == (byte) 0x80) {
                track3Start = messageIndex;
            } else {
                track3Start = messageIndex + 1;
            }
            if ((trackFlags & 0x04) == 0x04) {
                if (out.errorCode + track3Start > buffer.length) {
                    return;
                }
                out.modelName = bytesToPrintable(Arrays.copyOfRange(buffer, track3Start, out.errorCode + track3Start));
                messageIndex = out.errorCode + track3Start;
            }
        } else {
            // Other device types read the same header and custom-block fields as the branch above.
            out.requestHeader = mapEncodeType(buffer[3]);   // byte[3]: Encode Data Type
            byte commandCode = buffer[4];
            out.sequenceNumber = buffer[5] & 0xFF;            // byte[5]: Track1 Length
            out.retryCount = buffer[6] & 0xFF;                // byte[6]: Track2 Length
            out.errorCode = buffer[7] & 0xFF;                 // byte[7]: Track3 Length
            trackFlags = buffer[8];
            cipherFlags = buffer[9];

            if ((commandCode & 0x40) == 0x40) {
                if (buffer.length < 11) {
                    return;
                }
                customDataLength = buffer[10] & 0xFF;
                if (customDataLength == 0 || 11 + customDataLength > buffer.length) {
                    return;
                }
                out.payload = new byte[customDataLength];
                System.arraycopy(buffer, 11, out.payload, 0, customDataLength);
                messageIndex = customDataLength + 11;
                if ((out.payload[0] & 0x01) == 0x01) {
                    macSize = 32;
                } else {
                    macSize = 20;
                }
            } else {
                customDataLength = 0;
                messageIndex = 10;
                macSize = 20;
            }

            //Get the tracks for encode type
            if ((trackFlags & 0x01) == 0x01) {
                if (out.sequenceNumber + messageIndex > buffer.length) {
                    return;
                }
                // For these types the three tracks are packed back to back with no separator
                // bytes.
                out.serialNumber = bytesToPrintable(Arrays.copyOfRange(buffer, messageIndex, out.sequenceNumber + messageIndex));
                messageIndex += out.sequenceNumber;
            }
            if ((trackFlags & 0x02) == 0x02) {
                if (out.retryCount + messageIndex > buffer.length) {
                    return;
                }
                subBuffer = new byte[out.retryCount];
                System.arraycopy(buffer, messageIndex, subBuffer, 0, out.retryCount);
                out.firmwareVersion = bytesToPrintable(subBuffer);
                messageIndex = out.retryCount + messageIndex;
            }
            if ((trackFlags & 0x04) == 0x04) {
                if (out.errorCode + messageIndex > buffer.length) {
                    return;
                }
                out.modelName = bytesToPrintable(Arrays.copyOfRange(buffer, messageIndex, out.errorCode + messageIndex));
                messageIndex += out.errorCode;
            }
        }

        // Get any encryption related data
        // Transport armoring detected via custom data bit
        boolean isDes;
        // With a custom block whose first byte has bit 0x02 set, bits 2–4 select the transport:
        // modes 0–3 each pick one of four types, and modes 4–7 leave out.transport unchanged.
        // First byte 0x06 gives mode 1. Without that bit, track flag 0x10 chooses AES over TDES.
        if (customDataLength > 0) {
            if ((out.payload[0] & 0x02) == 0x02) {
                int mode = (out.payload[0] & 0x1C) >> 2;
                if (mode == 0x00) {
                    out.transport = EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR;
                } else if (mode == 0x01) {
                    out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_VOLTAGE;
                } else if (mode == 0x02) {
                    out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_VISA_FPE;
                } else if (mode == 0x03) {
                    out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_VERIFONE_FPE;
                }
                isDes = true;
            } else if ((trackFlags & 0x10) != 0x10) {
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_TDES;
                isDes = true;
            } else {
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
                isDes = false;
            }
        } else if ((trackFlags & 0x10) != 0x10) {
            out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_TDES;
            isDes = true;
        } else {
            out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
            isDes = false;
        }

        // Track flag bit 0x20 sets ready; this flag is independent of the encryption settings.
        out.ready = (trackFlags & 0x20) == 0x20;

        // 344 is the fixed block size for every encrypted track in mode 0. Other transports size
        // track 1 and 2 blocks with alignToBlock and overwrite this value for track 3.
        int checkLen = 344;
        //Get the encrypted track blocks
        if ((cipherFlags & 0x01) == 0x01) {
            int blockLen;
            if(out.transport == EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR){
                blockLen = 344;
            }else{
                blockLen = alignToBlock(isDes, out.sequenceNumber);
            }

            // A zero-sized block, from a zero track length, is skipped without touching out or the
            // index.
            if(blockLen > 0) {
                if (messageIndex + blockLen > buffer.length) {
                    return;
                }
                out.sessionKey = new byte[blockLen];
                System.arraycopy(buffer, messageIndex, out.sessionKey, 0, blockLen);
                messageIndex += blockLen;
            }
        }
        if ((cipherFlags & 0x02) == 0x02) {
            int blockLen;
            if(out.transport == EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR){
                blockLen = 344;
            }else{
                blockLen = alignToBlock(isDes, out.retryCount);
            }
            if(blockLen > 0) {
                if (messageIndex + blockLen > buffer.length) {
                    return;
                }
                out.nonce = new byte[blockLen];
                System.arraycopy(buffer, messageIndex, out.nonce, 0, blockLen);
                messageIndex += blockLen;
            }
        }
        if ((cipherFlags & 0x04) == 0x04) {
            if(out.transport != EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR){
                checkLen = alignToBlock(isDes, out.errorCode);
            }
            if(checkLen > 0) {
                if (messageIndex + checkLen > buffer.length) {
                    return;
                }
                out.cipherText = new byte[checkLen];
                System.arraycopy(buffer, messageIndex, out.cipherText, 0, checkLen);
                messageIndex += checkLen;
            }
        }
        //extra 8 bytes for transport armoring
        if(out.transport == EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR || (cipherFlags & 0x40) == 0x40) {
            messageIndex += 8;
        }

        //Skip the mac blocks
        if ((cipherFlags & 0x08) == 0x08) {
            messageIndex += macSize;
        }
        if ((cipherFlags & 0x10) == 0x10) {
            messageIndex += macSize;
        }
        if ((cipherFlags & 0x20) == 0x20) {
            messageIndex += macSize;
        }


        //Get the reader serial number
        int ksnLen = 10;
        // Track flag bit 0x80 reads a 10-byte reader serial into hashValue before the key data.
        if ((trackFlags & 0x80) == 0x80) {
            if (messageIndex + 10 > buffer.length) {
                return;
            }
            out.hashValue = new byte[10];
            System.arraycopy(buffer, messageIndex, out.hashValue, 0, 10);
            messageIndex += 10;
        }

        // Key data is 10 bytes by default, 11 in mode 0, and 8 when the first custom byte has bit
        // 0x40; it is the last field read.
        if ((cipherFlags & 0x80) == 0x80) {
            if (out.transport == EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR) {
                //transport armoring returns an 11 byte key id
                ksnLen = 11;
            }else if(customDataLength > 0 && (out.payload[0] & 0x40) == 0x40) {
                ksnLen = 8;
            }
            if (messageIndex + ksnLen > buffer.length) {
                return;
            }
            out.keyData = new byte[ksnLen];
            System.arraycopy(buffer, messageIndex, out.keyData, 0, ksnLen);
        }
    }


    /**
     * Splits a BER-style TLV stream into three maps keyed by uppercase hex tag: "tags", "masked"
     * and "encrypted", chosen by flag bits in each length byte. Null input returns null; otherwise
     * all three keys are present, possibly with empty maps. Zero-length values are dropped, a
     * repeated tag keeps its last value, and a value running past the end stops parsing with
     * earlier entries kept.
     */
    public static Map<String, Map<String, byte[]>> parseTlv(byte iso8583_61[]) {
        if (iso8583_61 == null) {
            return null;
        }
        Map<String, byte[]> tagsMap = new HashMap<String, byte[]>();
        Map<String, byte[]> maskedTagsMap = new HashMap<String, byte[]>();
        Map<String, byte[]> encTagsMap = new HashMap<String, byte[]>();
        // C2 values are collected in this list, which is not part of the returned map.
        List<byte[]> decryptedList = new ArrayList<byte[]>();
        Map<String, Map<String, byte[]>> allTagMap = new HashMap<String, Map<String, byte[]>>();
        int data_len = iso8583_61.length;
        List<Byte> tagList = new ArrayList<Byte>();
        List<Byte> tempList = new ArrayList<Byte>();

        byte tagBuffer[];
        int nControlByte;
        int i = 0;
        while (i < data_len) {
            tagList.clear();
            tempList.clear();
            // A first byte with its low five bits all set starts a multi-byte tag, which continues
            // while the latest byte has bit 7 set: 9F 02 gives "9F02" and DF EE 23 gives "DFEE23".
            // With strictTracks false, FF followed by E0–EA or F0–FF stops at two bytes, so FF E1
            // gives "FFE1" while FF EE 13 still gives "FFEE13".
            if ((iso8583_61[i] & 0x1F) == 0x1F) {
                // multi-byte tag: continue while the last byte has bit 7 set
                tagList.add(iso8583_61[i++]);
                while (true) {
                    tagList.add(iso8583_61[i++]);
                    if(iso8583_61[i-2] == (byte) 0xFF) {
                        byte nextByte = iso8583_61[i-1];
                        if(!strictTracks && (nextByte == (byte) 0xE0 || nextByte == (byte) 0xE1 || nextByte == (byte) 0xE2 || nextByte == (byte) 0xE3 || nextByte == (byte) 0xE4 || nextByte == (byte) 0xE5 || nextByte == (byte) 0xE6 || nextByte == (byte) 0xE7 || nextByte == (byte) 0xE8 || nextByte == (byte) 0xE9 || nextByte == (byte) 0xEA || nextByte == (byte) 0xF0 || nextByte == (byte) 0xF1 || nextByte == (byte) 0xF2 || nextByte == (byte) 0xF3 || nextByte == (byte) 0xF4 || nextByte == (byte) 0xF5 || nextByte == (byte) 0xF6 || nextByte == (byte) 0xF7 || nextByte == (byte) 0xF8 || nextByte == (byte) 0xF9  || nextByte == (byte) 0xFA || nextByte == (byte) 0xFB || nextByte == (byte) 0xFC || nextByte == (byte) 0xFD|| nextByte == (byte) 0xFE || nextByte == (byte) 0xFF)) {
                            break;
                        }
                    }
                    if (i >= data_len || (iso8583_61[i - 1] & 0x80) != 0x80) {
                        break;
                    }
                }
            } else if(iso8583_61[i] == (byte)0x00 ) {
                // Zero bytes between TLVs are treated as padding and skipped; if only zeros
                // remain, parsing ends.
                while(iso8583_61[i] == (byte)0x00 && i < data_len) {
                    i++;
                    if(i >= data_len) {
                        break;
                    }
                }
                if(i >= data_len) {
                    break;
                }
                continue;
            } else {
                if (i >= data_len) {
                    break;
                }
                tagList.add(iso8583_61[i++]);
            }
            if (i >= data_len) {
                break;
            }
            int current_tlv;
            // Flags come from the first length byte before it is decoded. Bits 0xA0 both set mean
            // masked and are checked first; bits 0xC0 both set mean encrypted; so 0xE1 counts as
            // masked. A length byte without bit 7 carries neither flag.
            boolean bMask = ((iso8583_61[i] & (byte) 0xA0) == (byte) 0xA0) ? true : false;
            boolean bEnc = ((iso8583_61[i] & (byte) 0xC0) == (byte) 0xC0) ? true : false;
            // With bit 7 set, the low two bits count the length bytes that follow, read
            // big-endian: 81 10 means 16, 82 01 2C means 300, and C1 10 is an encrypted 16. Low
            // bits 00 make the byte its own length, so 0x84 means 132.
            if ((iso8583_61[i] & (byte) 0x80) == (byte) 0x80) {
                switch (iso8583_61[i] & 0x03) {
                    case 1:
                        if ((i + 1) < iso8583_61.length) {
                            current_tlv = (int) (iso8583_61[i + 1] & 0xFF);
                        } else {
                            current_tlv = 0;
                        }
                        i = i + 2;
                        break;
                    case 2:
                        if ((i + 2) < iso8583_61.length) {
                            current_tlv = (int) ((iso8583_61[i + 1] & 0xFF) * 0x100) + (int) (iso8583_61[i + 2] & 0xFF);
                        } else {
                            current_tlv = 0;
                        }
                        i = i + 3;
                        break;
                    case 3:
                        if ((i + 3) < iso8583_61.length) {
                            current_tlv = (int) ((iso8583_61[i + 1] & 0xFF) * 0x10000) + (int) ((iso8583_61[i + 2] & 0xFF) * 0x100)
                                    + (int) ((iso8583_61[i + 3]) & 0xFF);
                        } else {
                            current_tlv = 0;
                        }
                        i = i + 4;
                        break;
                    default:
                        current_tlv = iso8583_61[i] & 0xFF;
                        i++;
                        break;
                }
            } else {
                current_tlv = iso8583_61[i] & 0xFF;
                i++;
            }

            if (i + current_tlv > data_len) {
                break;
            }

            tagBuffer = new byte[tagList.size()];
            for (int j = 0; j < tagList.size(); j++) {
                tagBuffer[j] = tagList.get(j);
            }

            String tag = encodeHex(tagBuffer).toUpperCase(Locale.US);

            // Tags starting with 'E' are containers. Their length is read but their content is not
            // consumed, so inner TLVs land in the same maps as top-level ones and the container
            // itself is never stored.
            if(tag.startsWith("E")) {
                //Value of an E-tag is not skipped, its content is parsed as the following TLVs
            }else {

                for (nControlByte = 0; nControlByte < current_tlv; nControlByte++) {
                    tempList.add(iso8583_61[i++]);
                }

                byte[] val = new byte[tempList.size()];
                for (int k = 0; k < tempList.size(); k++) {
                    val[k] = tempList.get(k);
                }
                if (tag.length() > 0) {
                    if (tag.equals("C2")) {
                        decryptedList.add(val);
                    } else if (tag.equals("00")) {
                        //tag 00 is not stored
                    } else {
                        if (val.length > 0) {
                            if (bMask) {
                                maskedTagsMap.put(tag, val);
                            } else if (bEnc) {
                                encTagsMap.put(tag, val);
                            } else {
                                tagsMap.put(tag, val);
                            }
                        }
                    }
                }
            }
        }
        allTagMap.put("tags", tagsMap);
        allTagMap.put("masked", maskedTagsMap);
        allTagMap.put("encrypted", encTagsMap);
        return allTagMap;
    }

    /**
     * Recognises three contactless frame layouts by their first bytes and fills out. It returns
     * false for null, for fewer than 6 bytes, for an unknown layout, or when layout 3 runs short.
     * Once the buffer has 6 bytes, it is always copied to out.challenge first.
     */
    public static boolean parseTrackFrame(byte[] buffer, DeviceState out) {
        if (buffer == null)
            return false;
        if (buffer.length < 6) {
            return false;
        }

        out.challenge = new byte[buffer.length];
        System.arraycopy(buffer, 0, out.challenge, 0, buffer.length);

        // Layout 1: 01 00, an application byte, a flag byte, then a TLV stream starting with FF EE
        // 12 at byte 4. Flag bit 0 means online and bit 1 chooses AES over TDES. The last two
        // bytes are excluded from the TLV stream.
        if (buffer.length > 6 && buffer[0] == 0x01 && buffer[1] == 0x00 && buffer[4] == (byte) 0xFF && buffer[5] == (byte) 0xEE && buffer[6] == (byte) 0x12) {
            //need to carry the value of CTLS application
            out.responseHeader = mapCtlsApplication(buffer[2]);
            //Check online status
            out.online = (buffer[3] & 0x01) == 0x01;

            out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_TDES;
            if((buffer[3] & 0x02) == 0x02){
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
            }

            byte[] cardData = new byte[buffer.length - 6];
            System.arraycopy(buffer, 4, cardData, 0, cardData.length);
            Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(cardData);
            out.tagsMapA = newParsed.get("tags");
            out.tagsMapB = newParsed.get("encrypted");
            out.tagsMapC = newParsed.get("masked");

            //Get the encrypted track data
            byte[] blockKeyArr = out.tagsMapB.get("FFEE13");
            if (blockKeyArr != null && blockKeyArr.length > 0) {
                out.sessionKey = new byte[blockKeyArr.length];
                System.arraycopy(blockKeyArr, 0, out.sessionKey, 0, blockKeyArr.length);
            }
            byte[] nonceArr = out.tagsMapB.get("FFEE14");
            if (nonceArr != null && nonceArr.length > 0) {
                out.nonce = new byte[nonceArr.length];
                System.arraycopy(nonceArr, 0, out.nonce, 0, nonceArr.length);
            }
            out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;
            return true;

        } else if (buffer[0] == 0x01 && buffer[1] == 0x00 && buffer[3] > 0x1f) {
            // Layout 2: ASCII track text from byte 3 up to the last two bytes, split on ';'. Byte
            // 3 is compared as a signed value, so it must lie between 0x20 and 0x7F. The result
            // counts as online unless the application byte maps to the swipe application.
            out.responseHeader = mapCtlsApplication(buffer[2]);
            out.online = !(out.responseHeader == CtlsApplication.CTLS_APPLICATION_MSR_SWIPE);

            byte[] bTracks = new byte[buffer.length - 5];
            System.arraycopy(buffer, 3, bTracks, 0, bTracks.length);
            String[] dataArr = bytesToAscii(bTracks).split(";");
            if (dataArr.length > 0) {
                out.serialNumber = dataArr[0];
                out.sequenceNumber = out.serialNumber.length();
            }
            if (dataArr.length > 1) {
                // The ';' removed by split is put back, and track 2 also supplies the ready flag
                // below.
                out.firmwareVersion = ";" + dataArr[1];
                out.retryCount = out.firmwareVersion.length();
                //update ready status from the service code
                if (out.retryCount > 0) {
                    // The fifth character after '=' in track 2 sets ready when it is '2' or '6'.
                    // ";1234=25122010?" splits to "25122010?", whose fifth character is '2'. A
                    // shorter part reads as char 0 and clears ready.
                    String[] arr = out.firmwareVersion.split("=");
                    if (arr.length > 1) {
                        char c;
                        if (arr[1].length() > 4) {
                            c = arr[1].charAt(4);
                        } else {
                            c = 0;
                        }
                        out.ready = (c == '2' || c == '6')?true:false;
                    }
                }
            }
            if (dataArr.length > 2) {
                out.modelName = ";" + dataArr[2];
                out.errorCode = out.modelName.length();
            }
            out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;
            return true;

        } else if (buffer[0] == 0x03 && buffer[1] == 0x00 && buffer[5] > 0x1f) {
            // Layout 3: length-prefixed fields, starting with a track 1 length at byte 5 of at
            // least 0x20, then track 1, a track 2 length and text, and a version byte. Version
            // 0x01 adds a skipped byte, a length byte and that many bytes for out.buffer. A track
            // 2 length byte of 0x80 or more counts as no text, while a negative buffer length
            // returns false.
            int messageIndex;

            out.responseHeader = mapCtlsApplication(buffer[2]);
            out.online = !(out.responseHeader == CtlsApplication.CTLS_APPLICATION_MSR_SWIPE);

            out.sequenceNumber = buffer[5];
            messageIndex = 6;
            if (out.sequenceNumber > 0) {
                if (messageIndex + out.sequenceNumber > buffer.length) {
                    return false;
                }
                byte[] subBuffer = new byte[out.sequenceNumber];
                System.arraycopy(buffer, messageIndex, subBuffer, 0, subBuffer.length);
                out.serialNumber = bytesToAscii(subBuffer);
                messageIndex += out.sequenceNumber;
            }
            if (messageIndex >= buffer.length) {
                return false;
            }
            out.retryCount = buffer[messageIndex++];
            if (out.retryCount > 0) {
                if (messageIndex + out.retryCount > buffer.length) {
                    return false;
                }
                byte[] subBuffer = new byte[out.retryCount];
                System.arraycopy(buffer, messageIndex, subBuffer, 0, subBuffer.length);
                out.firmwareVersion = bytesToAscii(subBuffer);
                messageIndex += out.retryCount;
            }
            //update ready status from the service code
            if (out.retryCount > 0) {
                String[] arr = out.firmwareVersion.split("=");
                if (arr.length > 1) {
                    char c;
                    if (arr[1].length() > 4) {
                        c = arr[1].charAt(4);
                    } else {
                        c = 0;
                    }
                    out.ready = (c == '2' || c == '6')?true:false;
                }
            }

            if (messageIndex >= buffer.length) {
                return false;
            }
            out.version = buffer[messageIndex++];
            if (out.version == 0x01) {
                messageIndex++;
                if (messageIndex >= buffer.length) {
                    return false;
                }
                out.length = buffer[messageIndex++];
                if (out.length < 0 || messageIndex + out.length > buffer.length) {
                    return false;
                }
                if (out.length > 0) {
                    out.buffer = new byte[out.length];
                    System.arraycopy(buffer, messageIndex, out.buffer, 0, out.length);
                }
                messageIndex += out.length;
            }
            // Everything between the parsed fields and the last two bytes becomes signature: with
            // 100 bytes and the index at 60, signature gets 38 bytes.
            out.offset = buffer.length - (messageIndex + 2);//2 trailing bytes
            if (out.offset > 0) {
                out.signature = new byte[out.offset];
                System.arraycopy(buffer, messageIndex, out.signature, 0, out.offset);
            }
            return true;
        }
        return false;
    }

    /**
     * Concatenates key + one length byte + value hex for every entry, in map iteration order:
     * {"5A": {0x12, 0x34}} gives "5A021234". The length byte keeps only the low 8 bits, and values
     * must be non-null.
     */
    public static String concatTlvValues(Map<String, byte[]> tags) {
        Set<String> keys = tags.keySet();
        Iterator it = keys.iterator();

        String ret = "";

        while (it.hasNext()) {
            String key = (String) it.next();
            byte[] value = tags.get(key);
            byte[] len = new byte[1];
            len[0] = (byte) value.length;
            ret += key;
            ret += encodeHex(len);
            ret += encodeHex(value);
        }
        return ret;
    }

    /**
     * Adds the hex form of every value to stringTags, replacing existing keys; null values become
     * "" through bytesToHex.
     */
    public static void convertTagValues(Map<String, byte[]> tags, Map<String, String> stringTags) {
        Set<String> keys = tags.keySet();
        Iterator it = keys.iterator();

        while (it.hasNext()) {
            String key = (String) it.next();
            byte[] value = tags.get(key);
            stringTags.put(key, bytesToHex(value));
        }
    }


    //Helpers to describe the card data packet
    public static String describeCardData(DeviceType readerType, DeviceState deviceState) {

        // Builds a CRLF-separated report of deviceState for display, or "" when there is no
        // challenge. Raw bytes, clear track text and the re-parsed TLV maps appear only while EMV
        // is disabled. Encrypted blocks, reader serial, key data, the DE055 buffer and signature
        // bytes appear whenever they are present.
        if (deviceState.challenge == null || deviceState.challenge.length == 0) {
            return "";
        }
        String actionStr;
        actionStr = new String();
        int len = deviceState.challenge.length;

        if (!CardReader.emvEnabled) {
            actionStr += "CardData:\r\n";
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02x ", deviceState.challenge[i]);
            }
            actionStr += String.format(Locale.US, "\r\n\r\n");
        }
        if (deviceState.ready) {
            actionStr += String.format(Locale.US, "ICC Present: TRUE\r\n");
        } else {
            actionStr += String.format(Locale.US, "ICC Present: FALSE\r\n");
        }

        if (deviceState.online) {
            actionStr += String.format(Locale.US, "CTLS Capture: TRUE\r\n");
        } else {
            actionStr += String.format(Locale.US, "CTLS Capture: FALSE\r\n");
        }

        if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) {
            actionStr += String.format(Locale.US, "Encryption Type: TDES");
        } else if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_AES) {
            actionStr += String.format(Locale.US, "Encryption Type: AES");
        } else if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR) {
            actionStr += String.format(Locale.US, "Encryption Type: TRANS ARMOR");
        } else if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_VERIFONE_FPE) {
            actionStr += String.format(Locale.US, "Encryption Type: VERIFONE FPE");
        } else if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_VISA_FPE) {
            actionStr += String.format(Locale.US, "Encryption Type: VISA FPE");
        } else if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_VOLTAGE) {
            actionStr += String.format(Locale.US, "Encryption Type: VOLTAGE");
        }

        if(!CardReader.emvEnabled) {
            if (deviceState.serialNumber != "") {
                actionStr += "\r\n\r\nTrack1 data:\r\n";
                actionStr += deviceState.serialNumber;
            }
            if (deviceState.firmwareVersion != "") {
                actionStr += "\r\n\r\nTrack2 data:\r\n";
                actionStr += deviceState.firmwareVersion;
            }
            if (deviceState.modelName != "") {
                actionStr += "\r\n\r\nTrack3 data:\r\n";
                actionStr += deviceState.modelName;
            }
        }

        if (deviceState.sessionKey != null) {
            len = deviceState.sessionKey.length;
        } else {
            len = 0;
        }

        if (len > 0) {
            actionStr += "\r\n\r\nTrack1 encrypted data:\r\n";
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02X ", deviceState.sessionKey[i]);
            }
        }
        if (deviceState.nonce != null) {
            len = deviceState.nonce.length;
        } else {
            len = 0;
        }

        if (len > 0) {
            actionStr += "\r\n\r\nTrack2 encrypted data:\r\n";
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02X ", deviceState.nonce[i]);
            }
        }
        if (deviceState.cipherText != null) {
            len = deviceState.cipherText.length;
        } else {
            len = 0;
        }
        if (len > 0) {
            actionStr += "\r\n\r\nTrack3 encrypted data:\r\n";
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02X ", deviceState.cipherText[i]);
            }
        }

        if (deviceState.hashValue != null) {
            actionStr += "\r\n\r\nReader Serial Number: ";
            actionStr += bytesToHexUpper(deviceState.hashValue);
        }

        if (deviceState.keyData != null) {
            len = deviceState.keyData.length;
        } else {
            len = 0;
        }

        if (len > 0) {
            // The key-data label is KID in transport mode 0 and KSN otherwise, matching the
            // 11-byte and 10-byte key lengths that parseEmvData reads.
            if(deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TRANS_ARMOR) {
                actionStr += "\r\n\r\nKID: ";
            }else {
                actionStr += "\r\n\r\nKSN: ";
            }
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02x ", deviceState.keyData[i]);
            }
        }

        if (deviceState.buffer != null) {
            len = deviceState.buffer.length;
        } else {
            len = 0;
        }
        if (len > 0) {
            actionStr += "\r\n\r\nDE055:";
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02x ", deviceState.buffer[i]);
            }
        }
        if (deviceState.signature != null) {
            len = deviceState.signature.length;
        } else {
            len = 0;
        }
        if (len > 0) {
            actionStr += "\r\n\r\nTLV Data:\r\n";
            for (int i = 0; i < len; i++) {
                actionStr += String.format(Locale.US, "%02x ", deviceState.signature[i]);
            }
            if(!CardReader.emvEnabled) {
                actionStr += "\r\n\r\nTLV Parsed:\r\n";
                // The signature bytes are re-parsed with parseTlv only to list them; deviceState
                // is not changed.
                Map<String, Map<String, byte[]>> newParsed = CardReaderUtil.parseTlv(deviceState.signature);
                Map<String, byte[]> tags = newParsed.get("tags");
                Map<String, byte[]> maskedTags = newParsed.get("masked");
                Map<String, byte[]> encryptedTags = newParsed.get("encrypted");
                if (!tags.isEmpty()) {
                    actionStr += "tags:\r\n";
                    Set<String> keys = tags.keySet();
                    for (String key : keys) {
                        actionStr += key + ": ";
                        byte[] value = tags.get(key);
                        actionStr += encodeHex(value) + "\r\n";
                    }
                }
                if (!maskedTags.isEmpty()) {
                    actionStr += "maskedTags:\r\n";
                    Set<String> keys = maskedTags.keySet();
                    for (String key : keys) {
                        actionStr += key + ": ";
                        byte[] value = maskedTags.get(key);
                        actionStr += encodeHex(value) + "\r\n";
                    }
                }
                if (!encryptedTags.isEmpty()) {
                    actionStr += "encrypted:\r\n";
                    Set<String> keys = encryptedTags.keySet();
                    for (String key : keys) {
                        actionStr += key + ": ";
                        byte[] value = encryptedTags.get(key);
                        actionStr += encodeHex(value) + "\r\n";
                    }
                }
            }

        }
        if (deviceState.tagsMapA != null) {
            if (deviceState.tagsMapA != null && !deviceState.tagsMapA.isEmpty()) {
                actionStr += "\r\n\r\nunencrypted tags:\r\n";
                Set<String> keys = deviceState.tagsMapA.keySet();
                for (String key : keys) {
                    actionStr += key + ": ";
                    byte[] value = deviceState.tagsMapA.get(key);
                    actionStr += encodeHex(value) + "\r\n";
                }
            }
            if(!CardReader.emvEnabled && deviceState.tagsMapC != null && !deviceState.tagsMapC.isEmpty()) {
                actionStr += "\r\n\r\nmaskedTags:\r\n";
                Set<String> keys = deviceState.tagsMapC.keySet();
                for (String key : keys) {
                    actionStr += key + ": ";
                    byte[] value = deviceState.tagsMapC.get(key);
                    actionStr += encodeHex(value) + "\r\n";
                }
            }
            if(!CardReader.emvEnabled && deviceState.tagsMapB != null && !deviceState.tagsMapB.isEmpty()) {
                actionStr += "\r\n\r\nencrypted:\r\n";
                Set<String> keys = deviceState.tagsMapB.keySet();
                for (String key : keys) {
                    actionStr += key + ": ";
                    byte[] value = deviceState.tagsMapB.get(key);
                    actionStr += encodeHex(value) + "\r\n";
                }
            }
        }
        if(deviceState.lastError != null && deviceState.lastError.length() > 0){
            actionStr += "\r\n\r\nFastEMV: " + deviceState.lastError + "\r\n\r\n";
        }
        // The card-type, encode-status and encrypt-type block is added only when readerType is
        // outside the listed TLV-based group.
        if (!(readerType == DeviceType.DEVICE_VP3300_AJ || readerType == DeviceType.DEVICE_VP3300_AJ_USB || readerType == DeviceType.DEVICE_AUGUSTA
                || readerType == DeviceType.DEVICE_BTPAY || readerType == DeviceType.DEVICE_BTPAY_USB
                || readerType == DeviceType.DEVICE_UNIPAY_I_V || readerType == DeviceType.DEVICE_UNIPAY_I_V_USB
                || readerType == DeviceType.DEVICE_KIOSK_III || readerType == DeviceType.DEVICE_VENDI || readerType == DeviceType.DEVICE_VP3300_USB || readerType == DeviceType.DEVICE_VP3300_BT || readerType == DeviceType.DEVICE_VP3300_BT_USB || readerType == DeviceType.DEVICE_VP2000 ||
                readerType == DeviceType.DEVICE_NEO2_USB || readerType == DeviceType.DEVICE_NEO2_BT || readerType == DeviceType.DEVICE_VP8800 || readerType == DeviceType.DEVICE_VP8800_BT || readerType == DeviceType.DEVICE_VP3300_COM)) {
            //Get the card type
            actionStr += "\r\nCard Type:";
            if (deviceState.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_ISOABA) {
                actionStr += String.format(Locale.US, "ISO 7813/ISO 4909/ABA format.");
            } else if (deviceState.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_AAMVA) {
                actionStr += String.format(Locale.US, "AAMVA format.");
            } else if (deviceState.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_Raw) {
                actionStr += String.format(Locale.US, "Raw; un-decoded format.");
            } else if (deviceState.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_JisI_II) {
                actionStr += String.format(Locale.US, "JIS I or JIS II.");
            } else {
                actionStr += String.format(Locale.US, "Other format.");
            }

            actionStr += "\r\nEncode Status:";
            actionStr += String.format(Locale.US, "%02x ", deviceState.commandCode);

            //Get the encryption type
            actionStr += "\r\nEncrypt Type:";
            if (deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) {
                actionStr += String.format(Locale.US, "TDES");
            }
            if (deviceState.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_AES) {
                actionStr += String.format(Locale.US, "AES");
            }
            if (deviceState.hashValue != null) {
                actionStr += "\r\nReader Serial Number:";
                actionStr += bytesToHexUpper(deviceState.hashValue);
            }
        }

        return actionStr;
    }

    /**
     * Extracts the language byte and any display messages from a status response. The listed group
     * expects 61 01 at bytes 10–11 with the body at 14; other types expect 49 72 01 at bytes 0–2
     * with the body at 5. Buffers under 6 bytes, short buffers and mismatched tags return "".
     */
    public static String parseDeviceResponse(byte[] buffer, DecodeBuffer text) {
        byte[] expectedTag;
        byte[] startTagArr;
        int startIndex;
        byte deviceErr;

        if (buffer.length < 6) {
            return "";
        }
        if (deviceType == DeviceType.DEVICE_VP3300_AJ ||
                deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
                deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
                deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
                deviceType == DeviceType.DEVICE_VENDI ||
                deviceType == DeviceType.DEVICE_VP3300_USB ||
                deviceType == DeviceType.DEVICE_VP3300_BT ||
                deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
                deviceType == DeviceType.DEVICE_NEO2_USB ||
                deviceType == DeviceType.DEVICE_NEO2_BT ||
                deviceType == DeviceType.DEVICE_VP8800 ||
                deviceType == DeviceType.DEVICE_VP8800_BT ||
                deviceType == DeviceType.DEVICE_VP3300_COM ) {
            expectedTag = new byte[2];
            expectedTag[0] = 0x61;
            expectedTag[1] = 0x01;
            startIndex = 14;
            startTagArr = new byte[2];
            if (buffer.length < 12) {
                return "";
            }
            System.arraycopy(buffer, 10, startTagArr, 0, 2);
            // The language byte sits at 22 or 20 depending on whether byte 14 is 0x01; 0x4E is
            // used when the buffer is too short to hold it.
            if (buffer.length > 22) {
                if (buffer[14] == 0x01) {
                    deviceErr = buffer[22];
                } else {
                    deviceErr = buffer[20];
                }
            } else {
                deviceErr = 0x4E;
            }
        } else {
            expectedTag = new byte[3];
            expectedTag[0] = 0x49;
            expectedTag[1] = 0x72;
            expectedTag[2] = 0x01;
            startIndex = 5;
            startTagArr = new byte[3];
            System.arraycopy(buffer, 0, startTagArr, 0, 3);
            // For other types the language byte is at 11 when byte 5 is 0x03 and at 13 otherwise,
            // with the same 0x4E fallback.
            if (buffer.length > 13) {
                if (buffer[5] == 0x03) {
                    deviceErr = buffer[11];
                } else {
                    deviceErr = buffer[13];
                }
            } else {
                deviceErr = 0x4E;
            }
        }

        // Once the language byte is known, text.data is written even when the method later returns
        // "" for a short or non-message response.
        text.data = new byte[2];
        //data[1] = language byte
        text.data[1] = deviceErr;
        //data[0] = 0x46 for French (0x52), 0x5A for Chinese (0x48), otherwise 0x45
        if (deviceErr == 0x52) {
            text.data[0] = 0x46;
        } else if (deviceErr == 0x48) {
            text.data[0] = 0x5A;
        } else {
            text.data[0] = 0x45;
        }

        text.flag = 0x0;
        // With a matching tag, a body byte of 0x10 returns "" before any message parsing. The
        // length check avoids reading past a buffer that ends exactly at startIndex.
        if (Arrays.equals(startTagArr, expectedTag) && buffer.length > startIndex && buffer[startIndex] == (byte) 0x10) {
            return "";
        }

        String status = "";

        // At least 16 bytes are required from here on, which also covers startIndex 14 in the body
        // reads below.
        if (buffer.length < 16) {
            return "";
        }

        // Body type 0x03: a little-endian message length at startIndex+7..8, with message bytes
        // from startIndex+9. For the first group, bytes 21–22 of 05 00 give 5 bytes read from 23
        // to 27. Lengths below 2 or past the end return "".
        if (Arrays.equals(startTagArr, expectedTag) && buffer[startIndex] == (byte) 0x03) {
            if (buffer.length < startIndex + 9) {
                return "";
            }
            //Get the packet length
            int length = (buffer[startIndex + 7] & 0xFF) | (((buffer[startIndex + 8] & 0xFF) << 8));
            if (length < 2 || startIndex + 9 + length > buffer.length) {
                return "";
            }

            byte[] data = new byte[length];
            System.arraycopy(buffer, (startIndex + 9), data, 0, data.length);

            //get version
            text.flag = data[1];
            // text.flag takes the second message byte, and lookupMessages receives the language
            // byte, the length and the copied bytes.
            status += lookupMessages(deviceErr, length, data);
        } else if (Arrays.equals(startTagArr, expectedTag) && buffer[startIndex] == (byte) 0x01) {
            if (buffer.length < startIndex + 11) {
                return "";
            }
            //Get the packet length
            text.end = (buffer[startIndex + 3] & 0xFF) | (((buffer[startIndex + 4] & 0xFF) << 8));
            // Body type 0x01: text.end comes from startIndex+3..4 and the message length from
            // startIndex+9..10, both little-endian, with the messages starting at startIndex+11.
            int length = (buffer[startIndex + 9] & 0xFF) | (((buffer[startIndex + 10] & 0xFF) << 8));
            if (length < 2 || startIndex + 11 + length > buffer.length) {
                return "";
            }
            byte[] data = new byte[length];
            System.arraycopy(buffer, (startIndex + 11), data, 0, data.length);
            //get version
            text.flag = data[1];
            status += lookupMessages(deviceErr, length, data);
        }
        return status;
    }

    //Convert error bytes to text to be displayed
    private static String lookupMessages(byte errCode, int length, byte[] err) {
        // Walks records until length. If the first byte's high bit is clear, its low 7 bits are a
        // code followed by ASCII text up to a 0x1C separator, giving "code. text". If set, the
        // next byte indexes the language table. Each message ends with CRLF: {0x05, 'H', 'I',
        // 0x1C} gives "5. HI\r\n", and {0x81, 0x03, 0x00} in English gives "APPROVED\r\n".
        String finalError = "";
        int position = 0;

        while (position < length) {
            boolean bExt;

            //The device could send multiple messages.
            if ((err[position] & 0x80) == 0x80) {
                bExt = true;
            } else {
                bExt = false;
            }

            int errValue = (err[position] & 0x7F);

            position++;
            String message = "";
            if (!bExt) {
                message = errValue+". ";
                while (position < length && err[position] != 0x1C) {
                    message += (char) err[position];
                    position++;
                }
                // Steps past the 0x1C separator, or past the end when the text ran to the end of
                // the data.
                position++;
            } else {
                //english=0x45 french=0x52, spanish=0x53, chinese=0x48
                if (position < length && err[position] > 0 && err[position] <= 111) {
                    if (errCode == 0x52) {
                        message = messagesFrench[err[position]];
                    } else if (errCode == 0x53) {
                        message = messagesSpanish[err[position]];
                    } else if (errCode == 0x48) {
                        message = messagesChinese[err[position]];
                    } else {
                        message = messagesEnglish[err[position]];
                    }
                }
                // Extended records always consume two bytes after the marker: the index byte and
                // one more.
                position+=2;
            }
            finalError += message + "\r\n";
        }

        return finalError;
    }

    // Finds the first 3 bytes of pattern in array.
    public static int indexOfBytes(byte[] array, byte[] pattern) {
        // Compares only the first three bytes of pattern, which must have at least three. Returns
        // the first matching position, or -1; arrays shorter than three bytes always give -1.
        for (int i = 0; i < array.length - 3 + 1; i++) {
            boolean found = true;
            for (int j = 0; j < 3; j++) {
                if (array[i + j] != pattern[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    public enum EmvPhase {
        EMV_BEFORE_TRANSACTION,
        EMV_MIDDLE_TRANSACTION,
        EMV_AFTER_TRANSACTION;
    }

    /**
     * Reader models recognised from a response. Each constant carries an acknowledged flag, a
     * model code, the DeviceType it maps to (null for the three non-model results) and a flags
     * value.
     */
    public enum MsrReaderType {
        INVALID (false, "invalid", null, 0x00),
        BLM     (true,  "blm", null, 0x00),
        BAUD    (true,  "chan", null, 0x00),
        MSR1xx  (false, "1", DeviceType.DEVICE_UNIMAG_PRO, 0x01),
        MSR2xx  (true,  "2", DeviceType.DEVICE_UNIMAG, 0x02),
        MSR3xx  (true,  "3", DeviceType.DEVICE_UNIMAG, 0x04),
        UniPay  (true,  "4", DeviceType.DEVICE_UNIPAY, 0x0A);

        public final boolean acknowledged;
        public final String modelCode;
        public final DeviceType deviceType;
        public final int readerFlags;

        MsrReaderType(boolean acknowledged, String code, DeviceType deviceType, int readerFlags) {
            this.acknowledged = acknowledged;
            this.modelCode = code;
            this.deviceType = deviceType;
            this.readerFlags = readerFlags;
        }

        // Identify the reader based on a response frame.
        public static MsrReaderType identify(byte[] buffer) {

            // Null and empty input return INVALID. The shorter ASCII signature also matches the
            // two longer ones, so those are tested first. Two of the signature matches only count
            // when Constants.VERSION_CODE is 0 and give INVALID otherwise.
            if (buffer == null || buffer.length == 0)
                return INVALID;

            if (containsAscii(buffer, "SPPMSR1"))
                if (Constants.VERSION_CODE == 0)
                    return MSR1xx;
                else
                    return INVALID;
            else if (containsAscii(buffer, "SPPMSR2"))
                return MSR2xx;
            else if (containsAscii(buffer, "SPPMSR"))
                if (Constants.VERSION_CODE == 0)
                    return MSR3xx;
                else
                    return INVALID;
            else {

                // Binary fallbacks: a 15-byte reply starting 06 56 is BLM, and a lone 0x06 is
                // BAUD. A 02 ... 03 frame is examined further when its little-endian length at
                // bytes 1–2, plus 6, equals the buffer length.
                if ((15 == buffer.length) && ((6 == buffer[0]) && (86 == buffer[1])))
                    return BLM;
                else if ((1 == buffer.length) && (6 == buffer[0]))
                    return BAUD;
                else if (2 == buffer[0] && 3 == buffer[buffer.length - 1] && buffer.length > 6) {

                    // For BAUD, the single payload byte is 6 (ACK) or 21 (NAK)
                    short readerTLVMsgLength = (short) ((buffer[2] << 8) & 0xFF00 | (buffer[1] & 0xFF));
                    // A one-byte payload of 0x06 or 0x15 is BAUD, e.g. {02, 01, 00, 06, xx, xx,
                    // 03}. Longer payloads are read as printable text from byte 4 to three bytes
                    // before the end and matched against a fixed model string.
                    if (buffer.length == readerTLVMsgLength + 6) {
                        if(readerTLVMsgLength == 1 && (buffer[3] == 6 || buffer[3] == 21) ){
                            return BAUD;
                        }
                        else {

                            int len = buffer.length;
                            String fwString = new String();
                            try {
                                fwString = CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(buffer, 4, len - 3));
                            } catch (Exception e) {
                                return INVALID;
                            }

                            if (fwString.contains("UniPay V"))
                                return UniPay;
                        }
                    }

                }

                return INVALID;
            }

        }

        /**
         * Returns the first non-INVALID identification in list order, or INVALID when no entry
         * matches or the list is empty.
         */
        public static MsrReaderType identifyFromList(List<byte[]> list) {

            for (byte[] data : list) {
                MsrReaderType thisType = MsrReaderType.identify(data);
                if (thisType != MsrReaderType.INVALID)
                    return thisType;
            }

            return MsrReaderType.INVALID;

        }

    }


    public static final class MsrFrameParser {

        /**
         * Byte 0 is a command code stored in statusCode, and the rest is the payload. Payloads
         * over 10 bytes are card data sent to one of three parsers. A 0x7A command with 4 payload
         * bytes is a key press. Otherwise a 0x15 at byte 3 reports an unknown event. Each handled
         * path sets CardReader.enabled before calling msrListener.
         */
        public static void dispatchSwipe(final ReaderListener msrListener, byte[] data) {
            // Common response parser for swipe responses.
            byte cmd = data[0];
            int unframedLength = data.length - 1;

            if (unframedLength > 10) {
                byte[] unframed = new byte[unframedLength];
                System.arraycopy(data, 1, unframed, 0, unframedLength);
                DeviceState out = new DeviceState();
                out.statusCode = cmd;

                // A payload starting with 0x02 and an encode byte at index 3 of 0x80, 0x81,
                // 0x83–0x86 or 0xC0 goes to parseIsoTracks. The same pattern one byte later goes
                // to parseAltFrame. Anything else is treated as plain ASCII tracks.
                if ((unframed[0] == 0x02 &&
                        (unframed[3] == (byte) 0x80 || unframed[3] == (byte) 0x81 || unframed[3] == (byte) 0x83
                                || unframed[3] == (byte) 0x84 || unframed[3] == (byte) 0x85 || unframed[3] == (byte) 0x86 || unframed[3] == (byte)0xC0))) {
                    parseIsoTracks(unframed, out, 0);
                }
                // frames shifted by one byte
                else if (unframed[1] == 0x02 &&
                        (unframed[4] == (byte) 0x80 || unframed[4] == (byte) 0x81 || unframed[4] == (byte) 0x83
                                || unframed[4] == (byte) 0x84 || unframed[4] == (byte) 0x85 || unframed[4] == (byte) 0x86  || unframed[4] == (byte)0xC0)) {
                    parseAltFrame(unframed, out);
                } else {
                    parseSimpleTracks(unframed, out);
                }

                Logger2.info("COMMON", "BEFORE EMV LISTENER");

                if (emvListener != null) {
                    Logger2.info("COMMON", "IN EMV LISTENER");
                    // The track 2 rewrite runs only when an EMV listener is set, and before either
                    // listener is called. Both receive the same DeviceState, so msrListener also
                    // sees the changed track 2.
                    if (out.ready) {
                        String track2 = out.firmwareVersion;

                        if (track2 != null && track2.length() > 5) {
                            // When ready is set and track 2 is longer than 5 characters, "=*****"
                            // is rewritten to "=****2".
                            track2 = track2.replace("=*****", "=****2");
                            out.firmwareVersion = track2;
                        }
                    }
                    emvListener.swipeMSRData(out);
                }

                Logger2.info("COMMON", "AFTER EMV LISTENER");

                CardReader.enabled = true;
                msrListener.swipeMSRData(out);
                return;
            }

            // Key press response: Enter = 0x3E (>), Cancel = 0x3C (<), Backspace = 0x3D (=)
            if ((cmd == (byte) 0x7A) && (unframedLength == 4)) {
                // The key code is data[3], the third payload byte. 0x3C, 0x3D and 0x3E map to
                // cancel, backspace and enter; any other value leaves protocolVersion at its
                // default. The first four bytes of data are copied to challenge.
                DeviceState out = new DeviceState();

                if (data[3] == (byte) 0x3C) out.protocolVersion = EventType.EVENT_MSR_CANCEL_KEY;
                if (data[3] == (byte) 0x3D) out.protocolVersion = EventType.EVENT_MSR_BACKSPACE_KEY;
                if (data[3] == (byte) 0x3E) out.protocolVersion = EventType.EVENT_MSR_ENTER_KEY;

                out.challenge = new byte[4];
                out.sessionKey = new byte[0]; // no keys or tracks
                out.nonce = new byte[0];
                out.cipherText = new byte[0];
                out.keyData = new byte[0];

                for (int i=0; i < 4; i++)
                    out.challenge[i] = data[i];

                CardReader.enabled = true;
                msrListener.swipeMSRData(out);

                if (emvListener != null) {
                    if (out.ready) {
                        String track2 = out.firmwareVersion;

                        if (track2 != null && track2.length() > 5) {
                            track2 = track2.replace("=*****", "=****2");
                            out.firmwareVersion = track2;
                        }
                    }
                    emvListener.swipeMSRData(out);
                }
                return;
            }

            // NAK response: report an unknown event with the two following bytes
            if (data[3] == (byte) 0x15) {

                // NAK reply: bytes 4 and 5 of data become the challenge, so data must hold at
                // least 6 bytes. Track, key and cipher fields are set to empty arrays.
                DeviceState out = new DeviceState();
                out.protocolVersion = EventType.EVENT_MSR_UNKNOWN;

                out.challenge = new byte[2];
                out.sessionKey = new byte[0]; // no keys or tracks
                out.nonce = new byte[0];
                out.cipherText = new byte[0];
                out.keyData = new byte[0];

                out.challenge[0] = data[4];
                out.challenge[1] = data[5];

                CardReader.enabled = true;
                msrListener.swipeMSRData(out);
                if(emvListener != null) {
                    emvListener.swipeMSRData(out);
                }

            }
        }

        /**
         * Splits raw ASCII track text on '?'. A single part is taken as track 2; otherwise parts
         * 0–2 become tracks 1–3, each with its '?' restored. "%AB?;12?" gives "%AB?" and ";12?".
         * Transport is always NONE.
         */
        public static void parseSimpleTracks(byte[] data, DeviceState out) {

            int trimmedLen = data.length;
            int wantDoubleQuestionMarks;

            out.challenge = new byte[trimmedLen];

            // A trailing '?' plus carriage return is left out of the copy into challenge.
            // challenge keeps the full length, so its uncopied end stays zero bytes.
            if (trimmedLen > 2 && data[trimmedLen - 1] == (byte) 0x0d && data[trimmedLen - 2] == (byte) 0x3F)
                wantDoubleQuestionMarks = 2; // frame ends with '?' and carriage return
            else
                wantDoubleQuestionMarks = 0;

            // A leading 0x00 is skipped. rawReply always drops the last byte, and also the first
            // when it is 0x00.
            if (data[0] == 0x00) {
                System.arraycopy(data, 1,
                        out.challenge, 0,
                        trimmedLen - 1 - wantDoubleQuestionMarks);

                out.rawReply = new byte[trimmedLen - 2];
                System.arraycopy(data, 1, out.rawReply, 0, trimmedLen - 2);
            } else {
                System.arraycopy(data, 0,
                        out.challenge, 0,
                        trimmedLen - wantDoubleQuestionMarks);

                out.rawReply = new byte[trimmedLen - 1];
                System.arraycopy(data, 0, out.rawReply, 0, trimmedLen - 1);
            }

            String trackText = new String(out.challenge);
            String[] tracks = trackText.split(Pattern.quote("?"));
            if (tracks.length == 1) {
                out.firmwareVersion = tracks[0] + "?";
                out.retryCount = out.firmwareVersion.length();
            } else {
                out.serialNumber = tracks[0] + "?";
                out.sequenceNumber = out.serialNumber.length();
                if (tracks.length > 1) {
                    out.firmwareVersion = tracks[1] + "?";
                    out.retryCount = out.firmwareVersion.length();
                }
                if (tracks.length > 2) {
                    out.modelName = tracks[2] + "?";
                    out.errorCode = out.modelName.length();
                }
            }

            out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;
            out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_NONE;

        }

        /**
         * Decodes a fixed-layout swipe packet with header fields at fixed positions minus index:
         * encode byte 3, status bits 4, track lengths 5–7, track flags 8, cipher flags 9, tracks
         * from 10. dispatchSwipe passes index 0. Decode errors, track text, encrypted blocks,
         * reader serial and key data are filled in that order.
         */
        public static void parseIsoTracks(byte[] data, DeviceState out, int index) {

            CardTrackParser trackParser = new CardTrackParser();

            int length = data.length;
            out.challenge = new byte[length];
            System.arraycopy(data, 0, out.challenge, 0, length);
            out.rawReply = new byte[length];
            System.arraycopy(data, 0, out.rawReply, 0, length);
            out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;

            // Track length
            int buffer1 = (int) data[5 - index];
            int buffer2 = (int) data[6 - index];
            int buffer3 = (int) data[7 - index];

            if (data[3 - index] == (byte)0x80) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_ISOABA;
            } else if (data[3 - index] == (byte)0x81) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_AAMVA;
            } else if (data[3 - index] == (byte)0x84) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Raw;
            } else if (data[3 - index] == (byte)0x85 || data[3 - index] == (byte)0x86) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_JisI_II;
            } else{
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Other;
            }


            // Decode errors: bits 0x08, 0x10 and 0x20 each flag a track, and the track adds 0x01,
            // 0x02 or 0x04 to errCode when its low partner bit is clear. Example: status 0x18
            // gives 0x01 + 0x02 = 0x03, which turns the event into a data-error event.
            byte errCode = 0x00;
            int buffer4;

            byte cmdCode = data[4 - index];

            // Decode Data Error.
            if ((cmdCode & 8) == 0x08){
                if((cmdCode & 1) != 1){
                    errCode += 0x01;
                }
            }

            buffer4 = (cmdCode & 2);
            if ((cmdCode & 0x10) == 0x10){
                if (buffer4 == 2) {
                    errCode += 0x00;
                } else {
                    errCode += 0x02;
                }
            }

            buffer4 = (cmdCode & 4);
            if ((cmdCode & 0x20) == 0x20){
                if (buffer4 == 4) {
                    errCode += 0x00;
                } else {
                    errCode += 0x04;
                }
            }

            out.commandCode = errCode;
            if (errCode != 0x00) {
                out.protocolVersion = EventType.EVENT_MSR_DATA_ERROR;
            }

            // Example: track flags 0x23 with lengths 20, 15 and 0 set ready and select tracks 1
            // and 2, placing track 2 at 30 and the end of the tracks at 45.
            int statusIndex = 8 - index;
            byte statusCode = data[statusIndex];

            out.ready = (statusCode & 0x20) == 0x20;
            int track1Len = (statusCode & 0x01) == (byte) 0x01 ? buffer1 : 0;
            int track2Len = (statusCode & 0x02) == (byte) 0x02 ? buffer2 : 0;
            int track3Len = (statusCode & 0x04) == (byte) 0x04 ? buffer3 : 0;
            out.sequenceNumber = track1Len;
            out.retryCount = track2Len;
            out.errorCode = track3Len;

            // Track data starts at byte 10
            int track2Start = track1Len + 10;
            int track3Start = track2Start + track2Len;
            int tracksEnd = track3Start + track3Len;
            // A packet shorter than the announced tracks returns with only the header-derived
            // fields set; track text, hashValue and transport are left untouched.
            if (length < tracksEnd) {
                return;
            }

            byte[] data1 = new byte[track1Len];
            byte[] data2 = new byte[track2Len];
            byte[] data3 = new byte[track3Len];

            // Empty tracks
            out.serialNumber = "";
            out.firmwareVersion = "";
            out.modelName = "";
            out.hashValue = new byte[0];

            // Read tracks in data
            for (int i = 0; i < track1Len; i++) {
                data1[i] = data[i + 10 - index];
            }
            out.serialNumber = CardReaderUtil.bytesToPrintable(data1);
            // Only ISO/ABA and raw encodings are passed to CardTrackParser; other encodings skip
            // it.
            if (track1Len > 0) {
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_ISOABA)
                    trackParser.parseTrack1(data1);
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_Raw)
                    trackParser.parseNameOnly(data1);
            }

            for (int i = 0; i < track2Len; i++) {
                data2[i] = data[track2Start + i - index];
            }
            out.firmwareVersion = CardReaderUtil.bytesToPrintable(data2);
            if (track2Len > 0) {
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_ISOABA)
                    trackParser.parseTrack2(data2);
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_Raw)
                    trackParser.parseMaskedTrack2(data2);
            }

            for (int i = 0; i < track3Len; i++) {
                data3[i] = data[track3Start + i - index];
            }
            out.modelName = CardReaderUtil.bytesToPrintable(data3);


            // Transport encryption type
            if ((data[statusIndex] & (byte) 0x10) == (byte) 0x00) {
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_TDES;
            } else {
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
            }

            byte cipherFlags = data[9 - index];
            // Encrypted block sizes come from the raw header lengths, not the flag-filtered track
            // lengths, rounded up to 8 or 16 bytes; a track with its cipher bit clear gets a
            // zero-length block.
            if ((cipherFlags & (byte) 0x07) > 0) {
                int checkLen;

                // Cipher text blocks: 3des is 8, aes is 16
                if ((cipherFlags & (byte) 0x01) == (byte) 0x01) {
                    checkLen = buffer1;
                    checkLen = (out.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) ?
                            ((checkLen % 8 == 0) ? checkLen : ((checkLen / 8 + 1) * 8)) : ((checkLen % 16 == 0) ? checkLen : ((checkLen / 16 + 1) * 16));
                } else {
                    checkLen = 0;
                }
                buffer1 = checkLen;
                if ((cipherFlags & (byte) 0x02) == (byte) 0x02) {
                    checkLen = buffer2;
                    checkLen = (out.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) ?
                            ((checkLen % 8 == 0) ? checkLen : ((checkLen / 8 + 1) * 8)) : ((checkLen % 16 == 0) ? checkLen : ((checkLen / 16 + 1) * 16));
                } else {
                    checkLen = 0;
                }
                buffer2 = checkLen;
                if ((cipherFlags & (byte) 0x04) == (byte) 0x04) {
                    checkLen = buffer3;
                    checkLen = (out.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) ?
                            ((checkLen % 8 == 0) ? checkLen : ((checkLen / 8 + 1) * 8)) : ((checkLen % 16 == 0) ? checkLen : ((checkLen / 16 + 1) * 16));
                } else {
                    checkLen = 0;
                }
                buffer3 = checkLen;

                int key2Start = tracksEnd + buffer1;
                int key3Start = key2Start + buffer2;
                int keysEnd = key3Start + buffer3;
                // Blocks are read only when the packet extends strictly beyond them, so a packet
                // that ends exactly at the last block is treated as missing it.
                if (length > keysEnd) {
                    out.sessionKey = new byte[buffer1];
                    for (int i = 0; i < buffer1; i++) {
                        out.sessionKey[i] = data[tracksEnd + i - index];
                    }
                    out.nonce = new byte[buffer2];
                    for (int i = 0; i < buffer2; i++) {
                        out.nonce[i] = data[key2Start + i - index];
                    }
                    out.cipherText = new byte[buffer3];
                    for (int i = 0; i < buffer3; i++) {
                        out.cipherText[i] = data[key3Start + i - index];
                    }

                    // Skip track MAC fields
                    buffer4 = keysEnd;
                    // Each MAC flag skips 20 bytes before the optional 10-byte reader serial.
                    buffer4 += ((cipherFlags & 0x08) == 0x08) ? 20 : 0;
                    buffer4 += ((cipherFlags & 0x10) == 0x10) ? 20 : 0;
                    buffer4 += ((cipherFlags & 0x20) == 0x20) ? 20 : 0;

                    // Get reader serial number
                    if ((data[statusIndex] & 0x80) == 0x80) {
                        int hashStart = buffer4 - index;
                        out.hashValue = Arrays.copyOfRange(data, hashStart, hashStart + 10);
                        buffer4 += 10;
                    } else
                        out.hashValue = new byte[0];

                    // Get key data if set in the decrypt flags
                    if ((cipherFlags & 0x80) == 0x80) {
                        // Key data needs more than 10 bytes remaining; otherwise keyData is empty
                        // and bit 0x40 in commandCode marks it as missing.
                        if (length > buffer4 + 10) {
                            out.keyData = new byte[10];
                            for (int i = 0; i < 10; i++) {
                                out.keyData[i] = data[buffer4 + i - index];
                            }
                            return;
                        }
                        out.keyData = new byte[0];
                        out.commandCode |= 0x40;
                        return;
                    }
                    out.keyData = new byte[0];
                    return;
                }
                // Cipher text not included, set all to empty and flag missing tracks
                out.keyData = new byte[0];
                out.sessionKey = new byte[0]; // no keys or tracks
                out.nonce = new byte[0];
                out.cipherText = new byte[0];

                // Missing blocks are reported in commandCode: 0x08 when block 1 ends past the
                // packet, 0x10 for block 2 and 0x20 for block 3. Example: a 100-byte packet with
                // tracks ending at 70 and one 40-byte block sets all three bits.
                buffer4 = out.commandCode;
                if (key2Start > length)
                    buffer4 = (buffer4 | 0x08);
                if (key3Start > length)
                    buffer4 = (buffer4 | 0x10);
                out.commandCode = (byte) (keysEnd > length ? buffer4 | 0x20 : buffer4);
                return;
            }

            // Get reader serial number
            if ((data[statusIndex] & 0x80) == 0x80) {
                // Without cipher blocks, the reader serial follows the tracks directly.
                int hashStart = tracksEnd - index;
                out.hashValue = Arrays.copyOfRange(data, hashStart, hashStart + 10);
                tracksEnd += 10;
            }

            // Get key data if set in the decrypt flags
            if ((cipherFlags & 0x80) == 0x80) {
                if (length > tracksEnd + 10) {
                    out.keyData = new byte[10];
                    for (int i = 0; i < 10; i++) {
                        out.keyData[i] = data[tracksEnd + i - index];
                    }
                    return;
                }
                out.keyData = new byte[0];
                out.commandCode |= 0x40;
            }
        }

        /**
         * Routes a track response. More than 10 bytes with byte 3 not equal to 6 goes to
         * parseSwipeData. Otherwise, a buffer over 16 bytes also goes there when byte 4 bit 7 is
         * set, and is read as plain tracks when it is not. protocolVersion is set at the end
         * unless a track check returned early.
         */
        public static void parseTrackResponse(byte[] buffer, DeviceState out) {
            if (buffer == null || buffer.length == 0) {
                return;
            }
            if (buffer.length > 10 && buffer[3] != 6) {
                CardReaderUtil.parseSwipeData(buffer, out);
            } else if (buffer.length > 16) {
                // rawReply takes buffer.length - 16 bytes starting at byte 13, which leaves out
                // the last three bytes.
                out.rawReply = new byte[buffer.length - 16];
                System.arraycopy(buffer, 13, out.rawReply, 0, out.rawReply.length);
                if ((buffer[4] & 0x80) == (byte) 0x80) {
                    CardReaderUtil.parseSwipeData(buffer, out);
                } else {
                    out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_NONE;
                    out.challenge = new byte[buffer.length];
                    System.arraycopy(buffer, 0, out.challenge, 0, out.challenge.length);
                    out.online = false;
                    // Plain layout: track lengths at bytes 7–9, status at byte 10, tracks from
                    // byte 13, each optionally followed by a carriage return (0x0D) that is
                    // skipped.
                    out.sequenceNumber = buffer[7] & 0xFF;
                    out.retryCount = buffer[8] & 0xFF;
                    out.errorCode = buffer[9] & 0xFF;
                    out.statusCode = buffer[10];

                    // Tracks start at byte 13, each may be followed by a carriage return
                    int messageIndex;
                    if (out.sequenceNumber > 0) {
                        if (13 + out.sequenceNumber > buffer.length) {
                            return;
                        }
                        byte[] subBuffer = new byte[out.sequenceNumber];
                        System.arraycopy(buffer, 13, subBuffer, 0, out.sequenceNumber);
                        out.serialNumber = CardReaderUtil.bytesToPrintable(subBuffer);
                        messageIndex = out.sequenceNumber + 13;
                        if (messageIndex < buffer.length && buffer[messageIndex] == 13) {
                            messageIndex++;
                        }
                    } else {
                        messageIndex = 13;
                    }
                    if (out.retryCount > 0) {
                        if (messageIndex + out.retryCount > buffer.length) {
                            return;
                        }
                        byte[] subBuffer = new byte[out.retryCount];
                        System.arraycopy(buffer, messageIndex, subBuffer, 0, out.retryCount);
                        out.firmwareVersion = CardReaderUtil.bytesToPrintable(subBuffer);
                        // Same service-code rule as parseTrackFrame: the fifth character after '='
                        // being '2' or '6' sets ready, and a shorter part leaves ready as it was.
                        String[] arr = out.firmwareVersion.split("=");
                        if (arr.length > 1 && arr[1].length() > 4) {
                            char c = arr[1].charAt(4);
                            out.ready = c == '2' || c == '6';
                        }
                        messageIndex += out.retryCount;
                        if (messageIndex < buffer.length && buffer[messageIndex] == 13) {
                            messageIndex++;
                        }
                    }
                    if (out.errorCode > 0) {
                        if (messageIndex + out.errorCode > buffer.length) {
                            return;
                        }
                        byte[] subBuffer = new byte[out.errorCode];
                        System.arraycopy(buffer, messageIndex, subBuffer, 0, out.errorCode);
                        out.modelName = CardReaderUtil.bytesToPrintable(subBuffer);
                    }
                }
            }
            out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;
        }

        /**
         * Same decoding as parseIsoTracks for a packet shifted one byte later: encode byte 4,
         * status bits 5, lengths 6–8, track flags 9, cipher flags 10, tracks from 11. Unlike
         * parseIsoTracks, the transport comes from bit 0x02 of byte 0 rather than from the track
         * flags.
         */
        public static void parseAltFrame(byte[] buffer, DeviceState out) {

            CardTrackParser parser = new CardTrackParser();

            int length = buffer.length;
            out.challenge = new byte[length];
            System.arraycopy(buffer, 0, out.challenge, 0, length);
            out.rawReply = new byte[length];
            System.arraycopy(buffer, 0, out.rawReply, 0, length);
            out.protocolVersion = EventType.EVENT_MSR_CARD_DATA;

            int buffer1 = (int) buffer[6];
            int buffer2 = (int) buffer[7];
            int buffer3 = (int) buffer[8];

            if (buffer[4] == (byte)0x80) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_ISOABA;
            } else if (buffer[4] == (byte)0x81) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_AAMVA;
            } else if (buffer[4] == (byte)0x84) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Raw;
            } else if (buffer[4] == (byte)0x85 || buffer[4] == (byte)0x86) {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_JisI_II;
            } else {
                out.requestHeader = com.zalratec.core.EncodeType.CAPTURE_ENCODE_TYPE_Other;
            }

            byte errCode = 0x00;
            int index;

            byte cmdCode = buffer[5];

            // Same error rule as parseIsoTracks: a set track bit whose partner bit is clear adds
            // 0x01, 0x02 or 0x04 to errCode.
            if ((cmdCode & 0x08) == 0x08) {
                if ((cmdCode & 0x01) != 0x01) {
                    errCode += 0x01;
                }
            }
            index = (cmdCode & 0x02);
            if ((cmdCode & 0x10) == 0x10) {
                if (index == 0x02) {
                    errCode += 0x00;
                } else {
                    errCode += 0x02;
                }
            }
            index = (cmdCode & 0x04);
            if ((cmdCode & 0x20) == 0x20) {
                if (index == 0x04) {
                    errCode += 0x00;
                } else {
                    errCode += 0x04;
                }
            }

            out.commandCode = errCode;
            if (errCode != 0x00) {
                out.protocolVersion = EventType.EVENT_MSR_DATA_ERROR;
            }

            // byte 9
            byte statusCode = buffer[9];

            // Track flags at byte 9: 0x20 sets ready, 0x01–0x04 select which track lengths count,
            // and 0x80 marks a reader serial after the cipher data.
            out.ready = (statusCode & 0x20) == 0x20;
            int track1Len = (statusCode & 0x01) == (byte) 0x01 ? buffer1 : 0;
            int track2Len = (statusCode & 0x02) == (byte) 0x02 ? buffer2 : 0;
            int track3Len = (statusCode & 0x04) == (byte) 0x04 ? buffer3 : 0;

            out.sequenceNumber = track1Len;
            out.retryCount = track2Len;
            out.errorCode = track3Len;

            // Track data starts at byte 11
            int track2Start = track1Len + 11;
            int track3Start = track2Start + track2Len;
            int tracksEnd = track3Start + track3Len;
            if (length < tracksEnd) {
                return;
            }

            byte[] data1 = new byte[track1Len];
            byte[] data2 = new byte[track2Len];
            byte[] data3 = new byte[track3Len];

            out.serialNumber = "";
            out.firmwareVersion = "";
            out.modelName = "";
            out.hashValue = new byte[0];

            for (int i = 0; i < track1Len; i++) {
                data1[i] = buffer[i + 11];
            }
            out.serialNumber = bytesToPrintable(data1);

            if (track1Len > 0) {
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_ISOABA)
                    parser.parseTrack1(data1);
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_Raw)
                    parser.parseNameOnly(data1);
            }

            for (int i = 0; i < track2Len; i++) {
                data2[i] = buffer[track2Start + i];
            }
            out.firmwareVersion = bytesToPrintable(data2);
            if (track2Len > 0) {
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_ISOABA)
                    parser.parseTrack2(data2);
                if (out.requestHeader == EncodeType.CAPTURE_ENCODE_TYPE_Raw)
                    parser.parseMaskedTrack2(data2);
            }

            for (int i = 0; i < track3Len; i++) {
                data3[i] = buffer[track3Start + i];
            }
            out.modelName = bytesToPrintable(data3);

            // byte 0
            if ((buffer[0] & ((byte) 0x02)) == (byte) 0x00) {
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_TDES;
            } else {
                out.transport = EncryptType.CAPTURE_ENCRYPT_TYPE_AES;
            }

            // byte 10
            byte cipherFlags = buffer[10];
            // Block sizing and the strict fit check match parseIsoTracks, using the raw lengths
            // from bytes 6–8.
            if ((cipherFlags & (byte) 0x07) > 0) {
                int checkLen;

                if ((cipherFlags & (byte) 0x01) == (byte) 0x01) {
                    checkLen = buffer1;
                    checkLen = (out.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) ?
                            ((checkLen % 8 == 0) ? checkLen : ((checkLen / 8 + 1) * 8)) : ((checkLen % 16 == 0) ? checkLen : ((checkLen / 16 + 1) * 16));
                } else {
                    checkLen = 0;
                }
                buffer1 = checkLen;
                if ((cipherFlags & (byte) 0x02) == (byte) 0x02) {
                    checkLen = buffer2;
                    checkLen = (out.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) ?
                            ((checkLen % 8 == 0) ? checkLen : ((checkLen / 8 + 1) * 8)) : ((checkLen % 16 == 0) ? checkLen : ((checkLen / 16 + 1) * 16));
                } else {
                    checkLen = 0;
                }
                buffer2 = checkLen;
                if ((cipherFlags & (byte) 0x04) == (byte) 0x04) {
                    checkLen = buffer3;
                    checkLen = (out.transport == EncryptType.CAPTURE_ENCRYPT_TYPE_TDES) ?
                            ((checkLen % 8 == 0) ? checkLen : ((checkLen / 8 + 1) * 8)) : ((checkLen % 16 == 0) ? checkLen : ((checkLen / 16 + 1) * 16));
                } else {
                    checkLen = 0;
                }
                buffer3 = checkLen;

                int key2Start = tracksEnd + buffer1;
                int key3Start = key2Start + buffer2;
                int keysEnd = key3Start + buffer3;
                if (length > keysEnd) {
                    out.sessionKey = new byte[buffer1];
                    for (int i = 0; i < buffer1; i++) {
                        out.sessionKey[i] = buffer[tracksEnd + i];
                    }
                    out.nonce = new byte[buffer2];
                    for (int i = 0; i < buffer2; i++) {
                        out.nonce[i] = buffer[key2Start + i];
                    }
                    out.cipherText = new byte[buffer3];
                    for (int i = 0; i < buffer3; i++) {
                        out.cipherText[i] = buffer[key3Start + i];
                    }
                    index = keysEnd;
                    index += ((cipherFlags & 0x08) == 0x08) ? 20 : 0;
                    index += ((cipherFlags & 0x10) == 0x10) ? 20 : 0;
                    index += ((cipherFlags & 0x20) == 0x20) ? 20 : 0;

                    // Get reader serial number
                    if ((buffer[9] & 0x80) == 0x80) {
                        out.hashValue = Arrays.copyOfRange(buffer, index, index + 10);
                        index += 10;
                    } else
                        out.hashValue = new byte[0];

                    if ((cipherFlags & 0x80) == 0x80) {
                        if (length > index + 10) {
                            out.keyData = new byte[10];
                            for (int i = 0; i < 10; i++) {
                                out.keyData[i] = buffer[index + i];
                            }
                            return;
                        }
                        out.keyData = new byte[0];
                        out.commandCode |= 0x40;
                        return;
                    }
                    out.keyData = new byte[0];
                    return;
                }
                out.keyData = new byte[0];
                out.sessionKey = new byte[0]; // no keys or tracks
                out.nonce = new byte[0];
                out.cipherText = new byte[0];

                // Missing-block bits follow the parseIsoTracks rule: 0x08, 0x10 and 0x20 for
                // blocks 1, 2 and 3 ending past the packet.
                index = out.commandCode;
                if (key2Start > length) {
                    index = (index | 0x08);
                }
                if (key3Start > length) {
                    index = (index | 0x10);
                }
                out.commandCode = (byte) (keysEnd > length ? index | 0x20 : index);
                return;
            }

            // Get reader serial number
            if ((buffer[9] & 0x80) == 0x80) {
                out.hashValue = Arrays.copyOfRange(buffer, tracksEnd, tracksEnd + 10);
                tracksEnd += 10;
            }

            // Key data needs more than 10 bytes after the tracks and the optional serial;
            // otherwise keyData is empty and commandCode gains 0x40.
            if ((cipherFlags & 0x80) == 0x80) {
                if (length > tracksEnd + 10) {
                    out.keyData = new byte[10];
                    for (int i = 0; i < 10; i++) {
                        out.keyData[i] = buffer[tracksEnd + i];
                    }
                    return;
                }
                out.keyData = new byte[0];
                out.commandCode |= 0x40;
            }

        }


    }

}
