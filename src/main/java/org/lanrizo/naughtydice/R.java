package org.lanrizo.naughtydice;

public final class R {
    public static final class anim {
        public static final int die1_in=0x7f040000;
        public static final int die2_in=0x7f040001;
    }
    public static final class array {
        public static final int ds=0x7f080004;
        public static final int dsv=0x7f080005;
        public static final int freq=0x7f080000;
        public static final int freqval=0x7f080001;
        public static final int timerlength=0x7f080002;
        public static final int timerlengthvalue=0x7f080003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int action=0x7f020000;
        public static final int ba=0x7f020001;
        public static final int backup=0x7f020002;
        public static final int backupgray=0x7f020003;
        public static final int baicon=0x7f020004;
        public static final int die=0x7f020005;
        public static final int header=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int info=0x7f020008;
        public static final int restore=0x7f020009;
        public static final int settings=0x7f02000a;
        public static final int subject=0x7f02000b;
    }
    public static final class id {
        public static final int Button01=0x7f090009;
        public static final int CheckBox01=0x7f09000f;
        public static final int CheckBox02=0x7f090011;
        public static final int EditText01=0x7f09000c;
        public static final int ImageView01=0x7f090002;
        public static final int LinearLayout01=0x7f090003;
        public static final int LinearLayout02=0x7f090001;
        public static final int ScrollView01=0x7f090000;
        public static final int TableLayout01=0x7f09000d;
        public static final int TableRow01=0x7f09000e;
        public static final int TableRow02=0x7f090010;
        public static final int TextView01=0x7f09000b;
        public static final int TextView02=0x7f090012;
        public static final int btnBackup=0x7f090004;
        public static final int btnRestore=0x7f090005;
        public static final int btnTimer=0x7f09000a;
        public static final int pnlButtons=0x7f090008;
        public static final int pnlTimer=0x7f090006;
        public static final int txtTimer=0x7f090007;
    }
    public static final class layout {
        public static final int backuprestore=0x7f030000;
        public static final int homescreen=0x7f030001;
        public static final int main=0x7f030002;
        public static final int ndaddaction=0x7f030003;
        public static final int ndaddadventure=0x7f030004;
        public static final int ndaddsubject=0x7f030005;
        public static final int ndeditadventure=0x7f030006;
        public static final int settingsview=0x7f030007;
    }
    public static final class raw {
        public static final int bell=0x7f060000;
        public static final int dice=0x7f060001;
        public static final int gong=0x7f060002;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
