package com.prirovo.leprogres;

/** The teacher registration page: OpinionActivity's web screen showing the "url" extra. */
public class TeacherRegisterationActivity extends OpinionActivity {
}
