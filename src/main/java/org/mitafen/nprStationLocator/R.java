package org.mitafen.nprStationLocator;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int npr_icon=0x7f020000;
    }
    public static final class id {
        public static final int find_station_button=0x7f060000;
        public static final int status_text=0x7f060001;
        public static final int results_table=0x7f060002;
        public static final int throbber=0x7f060003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int stations=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int find_station_button_text=0x7f050001;
        public static final int stop_button_text=0x7f050002;
        public static final int fail_no_location_services_status_text=0x7f050003;
        public static final int fail_location_status_text=0x7f050004;
    }
}
