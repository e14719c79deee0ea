package com.amap.api.map3d;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int amap_map3d_progressColor = 2130903089;
        public static int amap_map3d_progressText = 2130903090;
        public static int amap_map3d_progressTextColor = 2130903091;
        public static int amap_map3d_progressTextSize = 2130903092;

        private attr() {
        }
    }

    public static final class dimen {
        public static int amap_map3d_city_name_size = 2131099729;
        public static int amap_map3d_city_progress_size = 2131099730;
        public static int amap_map3d_city_size_size = 2131099731;
        public static int amap_map3d_font_160 = 2131099732;
        public static int amap_map3d_font_170 = 2131099733;
        public static int amap_map3d_font_22 = 2131099734;
        public static int amap_map3d_font_24 = 2131099735;
        public static int amap_map3d_font_26 = 2131099736;
        public static int amap_map3d_font_28 = 2131099737;
        public static int amap_map3d_font_30 = 2131099738;
        public static int amap_map3d_font_32 = 2131099739;
        public static int amap_map3d_font_34 = 2131099740;
        public static int amap_map3d_font_58 = 2131099741;
        public static int amap_map3d_margin_left = 2131099742;
        public static int amap_map3d_margin_padding = 2131099743;
        public static int amap_map3d_margin_right = 2131099744;
        public static int amap_map3d_normal_margin = 2131099745;
        public static int amap_map3d_offline_down_title_hight = 2131099746;
        public static int amap_map3d_offset_title = 2131099747;
        public static int amap_map3d_offset_title_left = 2131099748;
        public static int amap_map3d_poi_field_size = 2131099749;
        public static int amap_map3d_poi_title_size = 2131099750;
        public static int amap_map3d_title_text_size = 2131099751;
        public static int amap_map3d_trace_spinner_padding = 2131099752;
        public static int amap_map3d_width_title_leftImg = 2131099753;
        public static int amap_map3d_zero = 2131099754;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int amap_map3d_collapse = 2131165303;
        public static int amap_map3d_divider_vertical_bright_opaque = 2131165304;
        public static int amap_map3d_down = 2131165305;
        public static int amap_map3d_downarrow = 2131165306;
        public static int amap_map3d_expand = 2131165307;
        public static int amap_map3d_group_collapse = 2131165308;
        public static int amap_map3d_group_expand = 2131165309;
        public static int amap_map3d_offline_common_bar_bg = 2131165310;
        public static int amap_map3d_offlinearrow_start = 2131165311;
        public static int amap_map3d_offlinearrow_stop = 2131165312;
        public static int amap_map3d_rightarrow = 2131165313;
        public static int amap_map3d_route_history_close = 2131165314;
        public static int amap_map3d_shape = 2131165315;
        public static int amap_map3d_sousuo = 2131165316;
        public static int amap_map3d_title_back = 2131165317;

        private drawable() {
        }
    }

    public static final class id {
        public static int amap_map3d_city_header = 2131230799;
        public static int amap_map3d_city_header_image = 2131230800;
        public static int amap_map3d_city_header_text = 2131230801;
        public static int amap_map3d_city_listview = 2131230802;
        public static int amap_map3d_dialog_cancle = 2131230803;
        public static int amap_map3d_dialog_delete = 2131230804;
        public static int amap_map3d_dialog_status = 2131230805;
        public static int amap_map3d_dialog_title = 2131230806;
        public static int amap_map3d_divider1 = 2131230807;
        public static int amap_map3d_download_header = 2131230808;
        public static int amap_map3d_download_header_image = 2131230809;
        public static int amap_map3d_download_header_text = 2131230810;
        public static int amap_map3d_download_listview = 2131230811;
        public static int amap_map3d_download_progress_status = 2131230812;
        public static int amap_map3d_download_status_image = 2131230813;
        public static int amap_map3d_download_status_layout = 2131230814;
        public static int amap_map3d_download_title_back = 2131230815;
        public static int amap_map3d_download_title_layout = 2131230816;
        public static int amap_map3d_download_title_text = 2131230817;
        public static int amap_map3d_footer = 2131230818;
        public static int amap_map3d_group_image = 2131230819;
        public static int amap_map3d_group_text = 2131230820;
        public static int amap_map3d_header = 2131230821;
        public static int amap_map3d_name = 2131230822;
        public static int amap_map3d_name_size = 2131230823;
        public static int amap_map3d_progress = 2131230824;
        public static int amap_map3d_search_input = 2131230825;
        public static int amap_map3d_search_input_clean = 2131230826;
        public static int amap_map3d_search_input_searchimg = 2131230827;
        public static int amap_map3d_search_listview = 2131230828;

        private id() {
        }
    }

    public static final class layout {
        public static int amap_map3d_expand_header = 2131427362;
        public static int amap_map3d_mapdialog_layout = 2131427363;
        public static int amap_map3d_offlinemap_child = 2131427364;
        public static int amap_map3d_offlinemap_group = 2131427365;
        public static int amap_map3d_service_offlinemap_layout = 2131427366;

        private layout() {
        }
    }

    public static final class string {
        public static int O105492_01 = 2131755008;
        public static int O105492_02 = 2131755009;
        public static int O105492_03 = 2131755010;
        public static int O105492_04 = 2131755011;
        public static int O105492_05 = 2131755012;
        public static int O105492_06 = 2131755013;
        public static int O105492_07 = 2131755014;
        public static int O105492_08 = 2131755015;
        public static int O105492_09 = 2131755016;
        public static int O105492_10 = 2131755017;
        public static int O105492_100 = 2131755018;
        public static int O105492_101 = 2131755019;
        public static int O105492_102 = 2131755020;
        public static int O105492_103 = 2131755021;
        public static int O105492_104 = 2131755022;
        public static int O105492_105 = 2131755023;
        public static int O105492_106 = 2131755024;
        public static int O105492_107 = 2131755025;
        public static int O105492_108 = 2131755026;
        public static int O105492_109 = 2131755027;
        public static int O105492_11 = 2131755028;
        public static int O105492_110 = 2131755029;
        public static int O105492_111 = 2131755030;
        public static int O105492_112 = 2131755031;
        public static int O105492_113 = 2131755032;
        public static int O105492_114 = 2131755033;
        public static int O105492_115 = 2131755034;
        public static int O105492_116 = 2131755035;
        public static int O105492_117 = 2131755036;
        public static int O105492_118 = 2131755037;
        public static int O105492_119 = 2131755038;
        public static int O105492_12 = 2131755039;
        public static int O105492_120 = 2131755040;
        public static int O105492_121 = 2131755041;
        public static int O105492_122 = 2131755042;
        public static int O105492_123 = 2131755043;
        public static int O105492_124 = 2131755044;
        public static int O105492_125 = 2131755045;
        public static int O105492_126 = 2131755046;
        public static int O105492_127 = 2131755047;
        public static int O105492_128 = 2131755048;
        public static int O105492_129 = 2131755049;
        public static int O105492_13 = 2131755050;
        public static int O105492_130 = 2131755051;
        public static int O105492_131 = 2131755052;
        public static int O105492_132 = 2131755053;
        public static int O105492_133 = 2131755054;
        public static int O105492_134 = 2131755055;
        public static int O105492_135 = 2131755056;
        public static int O105492_136 = 2131755057;
        public static int O105492_137 = 2131755058;
        public static int O105492_138 = 2131755059;
        public static int O105492_139 = 2131755060;
        public static int O105492_14 = 2131755061;
        public static int O105492_140 = 2131755062;
        public static int O105492_141 = 2131755063;
        public static int O105492_142 = 2131755064;
        public static int O105492_143 = 2131755065;
        public static int O105492_144 = 2131755066;
        public static int O105492_145 = 2131755067;
        public static int O105492_146 = 2131755068;
        public static int O105492_147 = 2131755069;
        public static int O105492_148 = 2131755070;
        public static int O105492_149 = 2131755071;
        public static int O105492_15 = 2131755072;
        public static int O105492_150 = 2131755073;
        public static int O105492_151 = 2131755074;
        public static int O105492_152 = 2131755075;
        public static int O105492_153 = 2131755076;
        public static int O105492_154 = 2131755077;
        public static int O105492_155 = 2131755078;
        public static int O105492_156 = 2131755079;
        public static int O105492_157 = 2131755080;
        public static int O105492_158 = 2131755081;
        public static int O105492_159 = 2131755082;
        public static int O105492_16 = 2131755083;
        public static int O105492_160 = 2131755084;
        public static int O105492_161 = 2131755085;
        public static int O105492_162 = 2131755086;
        public static int O105492_163 = 2131755087;
        public static int O105492_164 = 2131755088;
        public static int O105492_165 = 2131755089;
        public static int O105492_166 = 2131755090;
        public static int O105492_167 = 2131755091;
        public static int O105492_168 = 2131755092;
        public static int O105492_169 = 2131755093;
        public static int O105492_17 = 2131755094;
        public static int O105492_170 = 2131755095;
        public static int O105492_171 = 2131755096;
        public static int O105492_172 = 2131755097;
        public static int O105492_173 = 2131755098;
        public static int O105492_174 = 2131755099;
        public static int O105492_175 = 2131755100;
        public static int O105492_176 = 2131755101;
        public static int O105492_177 = 2131755102;
        public static int O105492_178 = 2131755103;
        public static int O105492_179 = 2131755104;
        public static int O105492_18 = 2131755105;
        public static int O105492_180 = 2131755106;
        public static int O105492_181 = 2131755107;
        public static int O105492_182 = 2131755108;
        public static int O105492_183 = 2131755109;
        public static int O105492_184 = 2131755110;
        public static int O105492_185 = 2131755111;
        public static int O105492_186 = 2131755112;
        public static int O105492_187 = 2131755113;
        public static int O105492_188 = 2131755114;
        public static int O105492_189 = 2131755115;
        public static int O105492_19 = 2131755116;
        public static int O105492_190 = 2131755117;
        public static int O105492_191 = 2131755118;
        public static int O105492_192 = 2131755119;
        public static int O105492_193 = 2131755120;
        public static int O105492_194 = 2131755121;
        public static int O105492_195 = 2131755122;
        public static int O105492_196 = 2131755123;
        public static int O105492_197 = 2131755124;
        public static int O105492_198 = 2131755125;
        public static int O105492_199 = 2131755126;
        public static int O105492_20 = 2131755127;
        public static int O105492_200 = 2131755128;
        public static int O105492_201 = 2131755129;
        public static int O105492_202 = 2131755130;
        public static int O105492_203 = 2131755131;
        public static int O105492_204 = 2131755132;
        public static int O105492_205 = 2131755133;
        public static int O105492_206 = 2131755134;
        public static int O105492_207 = 2131755135;
        public static int O105492_208 = 2131755136;
        public static int O105492_209 = 2131755137;
        public static int O105492_21 = 2131755138;
        public static int O105492_210 = 2131755139;
        public static int O105492_211 = 2131755140;
        public static int O105492_212 = 2131755141;
        public static int O105492_213 = 2131755142;
        public static int O105492_214 = 2131755143;
        public static int O105492_215 = 2131755144;
        public static int O105492_216 = 2131755145;
        public static int O105492_217 = 2131755146;
        public static int O105492_218 = 2131755147;
        public static int O105492_219 = 2131755148;
        public static int O105492_22 = 2131755149;
        public static int O105492_220 = 2131755150;
        public static int O105492_221 = 2131755151;
        public static int O105492_222 = 2131755152;
        public static int O105492_223 = 2131755153;
        public static int O105492_224 = 2131755154;
        public static int O105492_225 = 2131755155;
        public static int O105492_226 = 2131755156;
        public static int O105492_227 = 2131755157;
        public static int O105492_228 = 2131755158;
        public static int O105492_229 = 2131755159;
        public static int O105492_23 = 2131755160;
        public static int O105492_230 = 2131755161;
        public static int O105492_231 = 2131755162;
        public static int O105492_232 = 2131755163;
        public static int O105492_233 = 2131755164;
        public static int O105492_234 = 2131755165;
        public static int O105492_235 = 2131755166;
        public static int O105492_236 = 2131755167;
        public static int O105492_237 = 2131755168;
        public static int O105492_238 = 2131755169;
        public static int O105492_239 = 2131755170;
        public static int O105492_24 = 2131755171;
        public static int O105492_240 = 2131755172;
        public static int O105492_241 = 2131755173;
        public static int O105492_242 = 2131755174;
        public static int O105492_243 = 2131755175;
        public static int O105492_244 = 2131755176;
        public static int O105492_245 = 2131755177;
        public static int O105492_246 = 2131755178;
        public static int O105492_247 = 2131755179;
        public static int O105492_248 = 2131755180;
        public static int O105492_249 = 2131755181;
        public static int O105492_25 = 2131755182;
        public static int O105492_250 = 2131755183;
        public static int O105492_251 = 2131755184;
        public static int O105492_252 = 2131755185;
        public static int O105492_253 = 2131755186;
        public static int O105492_254 = 2131755187;
        public static int O105492_255 = 2131755188;
        public static int O105492_256 = 2131755189;
        public static int O105492_257 = 2131755190;
        public static int O105492_258 = 2131755191;
        public static int O105492_259 = 2131755192;
        public static int O105492_26 = 2131755193;
        public static int O105492_260 = 2131755194;
        public static int O105492_261 = 2131755195;
        public static int O105492_262 = 2131755196;
        public static int O105492_263 = 2131755197;
        public static int O105492_264 = 2131755198;
        public static int O105492_265 = 2131755199;
        public static int O105492_266 = 2131755200;
        public static int O105492_267 = 2131755201;
        public static int O105492_268 = 2131755202;
        public static int O105492_269 = 2131755203;
        public static int O105492_27 = 2131755204;
        public static int O105492_270 = 2131755205;
        public static int O105492_271 = 2131755206;
        public static int O105492_272 = 2131755207;
        public static int O105492_273 = 2131755208;
        public static int O105492_274 = 2131755209;
        public static int O105492_275 = 2131755210;
        public static int O105492_276 = 2131755211;
        public static int O105492_277 = 2131755212;
        public static int O105492_278 = 2131755213;
        public static int O105492_279 = 2131755214;
        public static int O105492_28 = 2131755215;
        public static int O105492_280 = 2131755216;
        public static int O105492_281 = 2131755217;
        public static int O105492_282 = 2131755218;
        public static int O105492_283 = 2131755219;
        public static int O105492_284 = 2131755220;
        public static int O105492_285 = 2131755221;
        public static int O105492_286 = 2131755222;
        public static int O105492_287 = 2131755223;
        public static int O105492_288 = 2131755224;
        public static int O105492_289 = 2131755225;
        public static int O105492_29 = 2131755226;
        public static int O105492_30 = 2131755227;
        public static int O105492_31 = 2131755228;
        public static int O105492_32 = 2131755229;
        public static int O105492_33 = 2131755230;
        public static int O105492_34 = 2131755231;
        public static int O105492_35 = 2131755232;
        public static int O105492_36 = 2131755233;
        public static int O105492_37 = 2131755234;
        public static int O105492_38 = 2131755235;
        public static int O105492_39 = 2131755236;
        public static int O105492_40 = 2131755237;
        public static int O105492_41 = 2131755238;
        public static int O105492_42 = 2131755239;
        public static int O105492_43 = 2131755240;
        public static int O105492_44 = 2131755241;
        public static int O105492_45 = 2131755242;
        public static int O105492_46 = 2131755243;
        public static int O105492_47 = 2131755244;
        public static int O105492_48 = 2131755245;
        public static int O105492_49 = 2131755246;
        public static int O105492_50 = 2131755247;
        public static int O105492_51 = 2131755248;
        public static int O105492_52 = 2131755249;
        public static int O105492_53 = 2131755250;
        public static int O105492_54 = 2131755251;
        public static int O105492_55 = 2131755252;
        public static int O105492_56 = 2131755253;
        public static int O105492_57 = 2131755254;
        public static int O105492_58 = 2131755255;
        public static int O105492_59 = 2131755256;
        public static int O105492_60 = 2131755257;
        public static int O105492_61 = 2131755258;
        public static int O105492_62 = 2131755259;
        public static int O105492_63 = 2131755260;
        public static int O105492_64 = 2131755261;
        public static int O105492_65 = 2131755262;
        public static int O105492_66 = 2131755263;
        public static int O105492_67 = 2131755264;
        public static int O105492_68 = 2131755265;
        public static int O105492_69 = 2131755266;
        public static int O105492_70 = 2131755267;
        public static int O105492_71 = 2131755268;
        public static int O105492_72 = 2131755269;
        public static int O105492_73 = 2131755270;
        public static int O105492_74 = 2131755271;
        public static int O105492_75 = 2131755272;
        public static int O105492_76 = 2131755273;
        public static int O105492_77 = 2131755274;
        public static int O105492_78 = 2131755275;
        public static int O105492_79 = 2131755276;
        public static int O105492_80 = 2131755277;
        public static int O105492_81 = 2131755278;
        public static int O105492_82 = 2131755279;
        public static int O105492_83 = 2131755280;
        public static int O105492_84 = 2131755281;
        public static int O105492_85 = 2131755282;
        public static int O105492_86 = 2131755283;
        public static int O105492_87 = 2131755284;
        public static int O105492_88 = 2131755285;
        public static int O105492_89 = 2131755286;
        public static int O105492_90 = 2131755287;
        public static int O105492_91 = 2131755288;
        public static int O105492_92 = 2131755289;
        public static int O105492_93 = 2131755290;
        public static int O105492_94 = 2131755291;
        public static int O105492_95 = 2131755292;
        public static int O105492_96 = 2131755293;
        public static int O105492_97 = 2131755294;
        public static int O105492_98 = 2131755295;
        public static int O105492_99 = 2131755296;
        public static int amap_map3d_app_name = 2131755324;

        private string() {
        }
    }

    public static final class style {
        public static int amap_map3d_AppBaseTheme = 2131821662;
        public static int amap_map3d_AppTheme = 2131821663;

        private style() {
        }
    }

    public static final class styleable {
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressColor = 0;
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressText = 1;
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressTextColor = 2;
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressTextSize = 3;
        public static int[] amap_map3d_DownloadProgressView = new int[]{2130903089, 2130903090, 2130903091, 2130903092};

        private styleable() {
        }
    }
}
