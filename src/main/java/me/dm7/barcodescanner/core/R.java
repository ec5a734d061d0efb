package me.dm7.barcodescanner.core;

public final class R {

    public static final class color {
        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        // Assigned here rather than inline, so they are not compile-time constants
        static {
            viewfinder_border = 0x7f0d005b;
            viewfinder_laser = 0x7f0d005c;
            viewfinder_mask = 0x7f0d005d;
        }
    }

    public static final class id {
        public static final int camera_preview = 0x7f0e010f;
        public static final int view_finder_view = 0x7f0e0110;
    }

    public static final class integer {
        public static final int viewfinder_border_length;
        public static final int viewfinder_border_width;

        // Assigned here rather than inline, so they are not compile-time constants
        static {
            viewfinder_border_length = 0x7f090000;
            viewfinder_border_width = 0x7f090001;
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f040040;
    }
}
