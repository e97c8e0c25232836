/*
 * SmartInsoleJNIAPI: the insole's SDCP packet codec behind so.scworks.smartinsolejnilibrary.SmartInsoleLibrary.
 *
 * A packet is [cmd][len][data...][checksum]. Health data (0xF0), month impulse data (0xF1) and any
 * data longer than 255 bytes carry the length in two bytes, high byte first. The checksum is the low
 * byte of the sum of every byte before it. Two-byte fields go high byte first.
 * Each command maps to one SIJNI_Obj_* class and the order of its fields on the wire (LAYOUTS).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define PKG "so/scworks/smartinsolejnilibrary/SDCPCmdObject/"
#define SERIAL_LEN 7

/* A field list is words of a type letter and a field name: B one byte, W two bytes, S a 7-byte serial. */
typedef struct
{
    int cmd;
    const char *cls;
    const char *fields;
    const char *list;       /* Vector field of per-day records, or NULL */
    const char *item;       /* inner class of one record */
    const char *itemFields;
} Layout;

static const Layout LAYOUTS[] =
{
    { 0x00, "SIJNI_Obj_Phone_Ack", "BmCmd BmStatus" },
    { 0x01, "SIJNI_Obj_Sync_Req", "BmCurr_Year BmCurr_Month BmCurr_Day BmCurr_Hour BmCurr_Min BmCurr_Sec BmCurr_Week BmFoot_Side" },
    { 0x02, "SIJNI_Obj_Upgrade_Init_Phone_Req", "BmOpt" },
    { 0x10, "SIJNI_Obj_Device_Ack", "BmCmd BmStatus" },
    { 0x11, "SIJNI_Obj_Sync_Resp", "BmFw_Ver BmBatt_Info BmHw_Ver SmSerialNo WmStep_Count WmPedal_Count WmStep_Goal" },
    { 0x12, "SIJNI_Obj_Upgrade_Init_Device_Resp", "BmInit_Result" },
    { 0x20, "SIJNI_Obj_Ver_Req", "BmOpt" },
    { 0x31, "SIJNI_Obj_Exercise_Data_Phone_Req", "BmMode BmInterval" },
    { 0x32, "SIJNI_Obj_Impulse_Data_Phone_Req", "BmOpt" },
    { 0x33, "SIJNI_Obj_Set_Health_Data", "WmStep_Count WmPedal_Count" },
    { 0x34, "SIJNI_Obj_Set_Step_Goal", "WmStep_Goal" },
    { 0x71, "SIJNI_Obj_Exercise_Data_Device_Resp", "WmStep_Count WmPedal_Count" },
    { 0x72, "SIJNI_Obj_Impulse_Data_Device_Resp", "WmData" },
    { 0x80, "SIJNI_Obj_Ver_Resp", "BmDev_Ver" },
    { 0xA4, "SIJNI_Obj_Set_Current_Time", "BmCurr_Year BmCurr_Month BmCurr_Day BmCurr_Hour BmCurr_Min BmCurr_Sec BmCurr_Week" },
    { 0xBF, "SIJNI_Obj_Set_Band_Bt_Spd", "BmSpeed_Val" },
    { 0xC0, "SIJNI_Obj_Set_Batt_Status", "BmBatt_Info" },
    { 0xC4, "SIJNI_Obj_Set_Goal_Push_Status", "WmStep_Count WmStep_Goal" },
    { 0xE0, "SIJNI_Obj_Health_Data_Phone_Req", "BmLast_Year BmLast_Month" },
    { 0xE1, "SIJNI_Obj_Month_Impulse_Data_Phone_Req", "BmYear BmMonth" },
    { 0xF0, "SIJNI_Obj_Health_Data_Device_Resp", "BmStart_Year BmStart_Month", "HealthDataList", "HealthData", "WmStep_Count WmPedal_Count" },
    { 0xF1, "SIJNI_Obj_Month_Impulse_Data_Device_Resp", "BmYear BmMonth", "mImpulseDataList", "ImpulseData", "WmImpulse" },
};
#define LAYOUT_COUNT (sizeof(LAYOUTS) / sizeof(LAYOUTS[0]))

static jclass findClass(JNIEnv *env, const char *cls, const char *inner)
{
    char name[160];
    strcpy(name, PKG);
    strcat(name, cls);
    if (inner != NULL)
    {
        strcat(name, "$");
        strcat(name, inner);
    }
    return (*env)->FindClass(env, name);
}

static int typeSize(char type)
{
    return type == 'W' ? 2 : type == 'S' ? SERIAL_LEN : 1;
}

static int fieldsSize(const char *f)
{
    int size = typeSize(*f);
    for (; *f; f++)
        if (*f == ' ')
            size += typeSize(f[1]);
    return size;
}

/*
 * Walks a field list of object o over buf from pos: writes the fields into buf (make) or sets them
 * from buf (parse), where bytes past size read as 0. Returns the position after the fields.
 */
static int walk(JNIEnv *env, jobject o, const char *f, unsigned char *buf, int pos, int size, int make)
{
    jclass c = (*env)->GetObjectClass(env, o);
    char name[64];
    while (*f)
    {
        char type = *f++;
        int n = 0;
        while (*f && *f != ' ')
            name[n++] = *f++;
        name[n] = 0;
        if (*f)
            f++;
        if (type == 'S')
        {
            jfieldID id = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
            jchar chars[SERIAL_LEN];
            int i;
            if (make)
            {
                jstring s = (jstring) (*env)->GetObjectField(env, o, id);
                int len = s == NULL ? 0 : (*env)->GetStringLength(env, s);
                if (len > SERIAL_LEN)
                    len = SERIAL_LEN;
                if (len > 0)
                    (*env)->GetStringRegion(env, s, 0, len, chars);
                for (i = 0; i < SERIAL_LEN; i++)
                    buf[pos + i] = i < len ? (unsigned char) chars[i] : 0;
            }
            else
            {
                for (n = 0; n < SERIAL_LEN && pos + n < size && buf[pos + n] != 0; n++)
                    chars[n] = buf[pos + n];
                (*env)->SetObjectField(env, o, id, (*env)->NewString(env, chars, n));
            }
        }
        else
        {
            jfieldID id = (*env)->GetFieldID(env, c, name, "I");
            if (make)
            {
                int v = (*env)->GetIntField(env, o, id);
                if (type == 'W')
                    buf[pos] = (unsigned char) (v >> 8);
                buf[pos + typeSize(type) - 1] = (unsigned char) v;
            }
            else
            {
                int v = pos < size ? buf[pos] : 0;
                if (type == 'W')
                    v = (v << 8) | (pos + 1 < size ? buf[pos + 1] : 0);
                (*env)->SetIntField(env, o, id, v);
            }
        }
        pos += typeSize(type);
    }
    (*env)->DeleteLocalRef(env, c);
    return pos;
}

static int longLength(int cmd, int len)
{
    return cmd == 0xF0 || cmd == 0xF1 || len > 255;
}

JNIEXPORT jstring JNICALL Java_so_scworks_smartinsolejnilibrary_SmartInsoleLibrary_hello_1JNI(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "SmartInsoleJNIAPI SDCP codec");
}

/* Writes obj.mSDCPPacket from obj.mSDCPDataObj; returns the packet length, or -1 for an unknown or oversized object. */
JNIEXPORT jint JNICALL Java_so_scworks_smartinsolejnilibrary_SmartInsoleLibrary_SIJNI_1makeSDCPPacket(JNIEnv *env, jclass clazz, jobject obj)
{
    jclass sdcp = (*env)->GetObjectClass(env, obj);
    jobject data = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, sdcp, "mSDCPDataObj", "Ljava/lang/Object;"));
    const Layout *l = NULL;
    jobject list = NULL;
    jmethodID get = NULL;
    int i, count = 0, len, hdr, pos;
    unsigned char *buf, sum = 0;
    jbyteArray packet;

    for (i = 0; data != NULL && i < (int) LAYOUT_COUNT && l == NULL; i++)
        if ((*env)->IsInstanceOf(env, data, findClass(env, LAYOUTS[i].cls, NULL)))
            l = &LAYOUTS[i];
    if (l == NULL)
        return -1;
    if (l->list != NULL)
    {
        jclass vector = (*env)->FindClass(env, "java/util/Vector");
        list = (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), l->list, "Ljava/util/Vector;"));
        get = (*env)->GetMethodID(env, vector, "get", "(I)Ljava/lang/Object;");
        count = list == NULL ? 0 : (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, vector, "size", "()I"));
    }
    len = fieldsSize(l->fields) + count * (l->list != NULL ? fieldsSize(l->itemFields) : 0);
    if (len > 65535)
        return -1;
    hdr = longLength(l->cmd, len) ? 3 : 2;
    buf = malloc(hdr + len + 1);
    buf[0] = (unsigned char) l->cmd;
    if (hdr == 3)
        buf[1] = (unsigned char) (len >> 8);
    buf[hdr - 1] = (unsigned char) len;
    pos = walk(env, data, l->fields, buf, hdr, 0, 1);
    for (i = 0; i < count; i++)
    {
        jobject record = (*env)->CallObjectMethod(env, list, get, i);
        pos = walk(env, record, l->itemFields, buf, pos, 0, 1);
        (*env)->DeleteLocalRef(env, record);
    }
    for (i = 0; i < pos; i++)
        sum += buf[i];
    buf[pos++] = sum;

    packet = (*env)->NewByteArray(env, pos);
    (*env)->SetByteArrayRegion(env, packet, 0, pos, (jbyte *) buf);
    free(buf);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, sdcp, "mSDCPPacket", "[B"), packet);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, sdcp, "mCmd", "I"), l->cmd);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, sdcp, "mLength", "I"), len);
    (*env)->SetByteField(env, obj, (*env)->GetFieldID(env, sdcp, "mChecksum", "B"), (jbyte) sum);
    return pos;
}

/* Reads a packet into an SIJNI_SDCP_Object; mSDCPDataObj stays null for an unknown command. */
JNIEXPORT jobject JNICALL Java_so_scworks_smartinsolejnilibrary_SmartInsoleLibrary_SIJNI_1parseSDCP(JNIEnv *env, jclass clazz, jbyteArray packet, jint packetSize)
{
    jclass sdcp = findClass(env, "SIJNI_SDCP_Object", NULL);
    jobject obj = (*env)->NewObject(env, sdcp, (*env)->GetMethodID(env, sdcp, "<init>", "()V"));
    int size = packet == NULL ? 0 : (*env)->GetArrayLength(env, packet);
    int i, cmd, len, hdr, pos;
    const Layout *l = NULL;
    unsigned char *buf;
    jbyteArray copy;

    if (packetSize < size)
        size = packetSize < 0 ? 0 : packetSize;
    buf = malloc(size + 1);
    if (size > 0)
        (*env)->GetByteArrayRegion(env, packet, 0, size, (jbyte *) buf);
    copy = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, copy, 0, size, (jbyte *) buf);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, sdcp, "mSDCPPacket", "[B"), copy);
    if (size == 0)
    {
        free(buf);
        return obj;
    }
    cmd = buf[0];
    for (i = 0; i < (int) LAYOUT_COUNT; i++)
        if (LAYOUTS[i].cmd == cmd)
            l = &LAYOUTS[i];
    hdr = l != NULL && longLength(cmd, 0) ? 3 : 2;
    len = size < 2 ? 0 : hdr == 3 ? (buf[1] << 8) | (size > 2 ? buf[2] : 0) : buf[1];
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, sdcp, "mCmd", "I"), cmd);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, sdcp, "mLength", "I"), len);
    (*env)->SetByteField(env, obj, (*env)->GetFieldID(env, sdcp, "mChecksum", "B"), (jbyte) buf[size - 1]);

    if (l != NULL)
    {
        jclass c = findClass(env, l->cls, NULL);
        jobject data = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
        pos = walk(env, data, l->fields, buf, hdr, size - 1, 0);
        if (l->list != NULL)
        {
            char sig[160];
            jclass item = findClass(env, l->cls, l->item);
            jmethodID ctor;
            jobject list = (*env)->GetObjectField(env, data, (*env)->GetFieldID(env, c, l->list, "Ljava/util/Vector;"));
            jmethodID add = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Vector"), "add", "(Ljava/lang/Object;)Z");
            int end = hdr + len < size - 1 ? hdr + len : size - 1;
            strcpy(sig, "(L" PKG);
            strcat(sig, l->cls);
            strcat(sig, ";)V");
            ctor = (*env)->GetMethodID(env, item, "<init>", sig);
            while (pos + fieldsSize(l->itemFields) <= end)
            {
                jobject record = (*env)->NewObject(env, item, ctor, data);
                pos = walk(env, record, l->itemFields, buf, pos, size - 1, 0);
                (*env)->CallBooleanMethod(env, list, add, record);
                (*env)->DeleteLocalRef(env, record);
            }
        }
        (*env)->CallVoidMethod(env, data, (*env)->GetMethodID(env, findClass(env, "SIJNI_BaseObj", NULL), "setmDataLenth", "(I)V"), len);
        (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, sdcp, "mSDCPDataObj", "Ljava/lang/Object;"), data);
    }
    free(buf);
    return obj;
}
