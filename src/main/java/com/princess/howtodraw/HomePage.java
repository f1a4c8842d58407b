package com.princess.howtodraw;

import androidx.appcompat.app.AppCompatActivity;

public class HomePage extends AppCompatActivity {
}
