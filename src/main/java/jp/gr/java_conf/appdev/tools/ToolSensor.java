/*
 * Tracks the device's light, accelerometer and magnetic-field sensors and derives an orientation
 * from the last accelerometer and magnetic readings. Callers choose sensors with enable, then call
 * init to look up one sensor per enabled type, then resume to register this listener at the chosen
 * delay. pause unregisters it. onSensorChanged stores each reading, passes accelerometer values to
 * a CalcAccelerometer, and recomputes the orientation whenever orientation is enabled. Getters
 * return the stored arrays themselves rather than copies.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * センサー制御クラス
 * 
 */
public class ToolSensor implements SensorEventListener {

	/**
	 * Sixteen floats hold a 4x4 matrix, a layout the SensorManager rotation functions accept as
	 * well as 3x3.
	 */
	private final static int MATRIX_SIZE = 16;

	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	private Sensor mMagneticField = null;
	private Sensor mOrientation = null;
	private Sensor mLight = null;

	// 有効無効
	private boolean mEnable_Accelerometer = false;
	private boolean mEnable_Magnetic = false;
	private boolean mEnable_Orientation = false;
	private boolean mEnable_Light = false;

	// 生の受信データ
	private float[] mValueLight = new float[1];

	// 算出データ
	private float[] mMatrox_inR = new float[MATRIX_SIZE];
	/**
	 * Receives the rotation matrix after it is remapped, and is the input to getOrientation.
	 */
	private float[] mMatrox_outR = new float[MATRIX_SIZE];
	/**
	 * Inclination matrix filled by getRotationMatrix; nothing in this class reads it.
	 */
	private float[] mMatrox_I = new float[MATRIX_SIZE];

	/**
	 * Written in place by getOrientation, so an array obtained from getValueOrientation keeps
	 * updating.
	 */
	private float[] mValueOrientation = new float[3];
	/**
	 * Replaced by a fresh clone on each magnetic event, so an array fetched earlier from the
	 * getter stops changing.
	 */
	private float[] mValueMagnetic = new float[3];
	private float[] mValueAccelerometer = new float[3];
	private CalcAccelerometer mCalcAccelerometer = null;

	/**
	 * SENSOR_DELAY_FASTEST is used unless
	 * setSensorDelay is called before resume().
	 */
	private int mSensorDelay = SensorManager.SENSOR_DELAY_FASTEST;

	/**
	 * コンストラクタ
	 */
	public ToolSensor() {
		mValueLight[0] = 0;
		for (int i = 0; i < 3; i++) {
			mValueOrientation[i] = 0;
			mValueMagnetic[i] = 0;
			mValueAccelerometer[i] = 0;
		}
		// Created here so the accelerometer branch of onSensorChanged, which skips when this is
		// null, always runs.
		mCalcAccelerometer = new CalcAccelerometer();
	}

	/**
	 * センサーの有効・無効を設定
	 * 
	 * @param sensor
	 *            センサーID
	 * @param enable
	 *            true:有効
	 */
	public void enable(int sensor, boolean enable) {
		// Sensor types other than these four are ignored.
		switch (sensor) {
		case Sensor.TYPE_ACCELEROMETER:
			mEnable_Accelerometer = enable;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mEnable_Magnetic = enable;
			break;
		case Sensor.TYPE_ORIENTATION:
			mEnable_Orientation = enable;
			break;
		case Sensor.TYPE_LIGHT:
			mEnable_Light = enable;
			break;
		}
	}

	/**
	 * センサーの有効・無効を取得
	 * 
	 * @param sensor
	 *            センサーID
	 * @return true:有効
	 */
	public boolean isEnable(int sensor) {
		// Any other sensor type reports false.
		boolean bResult = false;
		switch (sensor) {
		case Sensor.TYPE_ACCELEROMETER:
			bResult = mEnable_Accelerometer;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			bResult = mEnable_Magnetic;
			break;
		case Sensor.TYPE_ORIENTATION:
			bResult = mEnable_Orientation;
			break;
		case Sensor.TYPE_LIGHT:
			bResult = mEnable_Light;
			break;
		}
		return bResult;
	}

	/**
	 * センサーの受信時間を指定
	 * 
	 * @param delay
	 *            SensorManager.SENSOR_DELAY_FASTESTなど
	 */
	public void setSensorDelay(int delay) {
		mSensorDelay = delay;
	}

	/**
	 * センサーの受信時間の設定値を取得
	 * 
	 * @return SensorManager.SENSOR_DELAY_FASTESTなど
	 */
	public int getSensorDelay() {
		return mSensorDelay;
	}

	/**
	 * 初期化
	 * 
	 * @param context
	 * @return true:初期化完了
	 */
	public boolean init(Context context) {

		ToolDbg.logout("init");

		release();

		// センサー監視
		boolean bResult = true;
		try {
			// Any exception during lookup makes init return false.
			mSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			if (mSensorManager != null) {

				// Only types enabled before init are looked up, and the first sensor in each list
				// is used. Orientation is not looked up, because it is computed from the other two
				// sensors.
				if (isEnable(Sensor.TYPE_LIGHT) == true) {
					List<Sensor> sensors1 = mSensorManager
							.getSensorList(Sensor.TYPE_LIGHT);
					// An empty list leaves the field null while init still returns true; canUse
					// reveals the difference.
					if (sensors1.size() > 0) {
						mLight = sensors1.get(0);
					}
				}

				if (isEnable(Sensor.TYPE_ACCELEROMETER) == true) {
					List<Sensor> sensors2 = mSensorManager
							.getSensorList(Sensor.TYPE_ACCELEROMETER);
					if (sensors2.size() > 0) {
						mAccelerometer = sensors2.get(0);
					}
				}

				if (isEnable(Sensor.TYPE_MAGNETIC_FIELD) == true) {
					List<Sensor> sensors3 = mSensorManager
							.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					if (sensors3.size() > 0) {
						mMagneticField = sensors3.get(0);
					}
				}
			} else {
				// Without a SensorManager no sensors are found and resume registers nothing.
				bResult = false;
			}
		} catch (Exception e) {
			bResult = false;
		}
		String sWork = "init -> ";
		sWork += bResult;
		ToolDbg.logout(sWork);

		return bResult;
	}

	/**
	 * センサーが使用可能かを判定(有効/無効とは関係無い)
	 * 
	 * @param sensor
	 *            センサーID
	 * @return true:使用可
	 */
	public boolean canUse(int sensor) {
		boolean bResult = false;

		// True only when init found a sensor of that type. The enable flag is not checked.
		switch (sensor) {
		case Sensor.TYPE_ACCELEROMETER:
			if (mAccelerometer == null) {
				break;
			}
			bResult = true;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if (mMagneticField == null) {
				break;
			}
			bResult = true;
			break;
		case Sensor.TYPE_ORIENTATION:
			if (mOrientation == null) {
				break;
			}
			bResult = true;
			break;
		case Sensor.TYPE_LIGHT:
			if (mLight == null) {
				break;
			}
			bResult = true;
			break;
		}

		return bResult;
	}

	/**
	 * release
	 */
	public boolean release() {
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Sensors are matched by reference identity below, so an event without a sensor cannot be
		// attributed.
		if (event.sensor == null) {
			return;
		}

		// 照度
		if (event.sensor == mLight) {
			// Only the first value of a light event is kept.
			mValueLight[0] = event.values[0];
		}

		// 加速度
		if (event.sensor == mAccelerometer) {
			if (mCalcAccelerometer != null) {
				// The clone replaces the array that getValueAccelerometer returned earlier. The
				// raw x, y and z values also feed CalcAccelerometer.
				mValueAccelerometer = event.values.clone();
				mCalcAccelerometer.setSensor_AcceleValue(event.values[0],
						event.values[1], event.values[2]);
			}
		}

		// 磁力計
		if (event.sensor == mMagneticField) {
			mValueMagnetic = event.values.clone();
		}

		// 向き(加速度と地磁気から算出)
		if (isEnable(Sensor.TYPE_ORIENTATION) == true) {
			// Recomputed on every event of any registered sensor, including light. Until both an
			// accelerometer and a magnetic reading arrive, one input is still all zeros.
			if (mValueAccelerometer != null && mValueMagnetic != null) {

				SensorManager.getRotationMatrix(mMatrox_inR, mMatrox_I,
						mValueAccelerometer, mValueMagnetic);
				// Keeps device X as the X axis and uses device Z as the new Y axis.
				SensorManager.remapCoordinateSystem(mMatrox_inR,
						SensorManager.AXIS_X, SensorManager.AXIS_Z,
						mMatrox_outR);
				// Fills azimuth, pitch and roll in radians, in that order.
				SensorManager.getOrientation(mMatrox_outR,
						mValueOrientation);
			}
		}
	}

	/**
	 * 受信した照度値を取得
	 * 
	 * @return 照度
	 */
	public float getLightValue() {
		return mValueLight[0];
	}

	/**
	 * 向きの取得値を取得
	 * 
	 * @return X[0] Y[1] Z[2]
	 */
	public float[] getValueOrientation() {
		return mValueOrientation;
	}

	/**
	 * 地磁気の値を取得
	 * 
	 * @return X[0] Y[1] Z[2]
	 */
	public float[] getValueMagnetic() {
		return mValueMagnetic;
	}

	/**
	 * 加速度の値を取得
	 * 
	 * @return X[0] Y[1] Z[2]
	 */
	public float[] getValueAccelerometer() {
		return mValueAccelerometer;
	}

	/**
	 * 加速センサーデータ解析クラスを取得
	 * 
	 * @return 加速センサーデータ解析クラス
	 */
	public CalcAccelerometer getCalcAccelerometer() {
		return mCalcAccelerometer;
	}

	/**
	 * センサーを一時停止
	 */
	public void pause() {
		// A single call removes this listener from every sensor it was registered for.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	/**
	 * センサーを再開
	 */
	public void resume() {

		// The delay is read only here, so setSensorDelay takes effect on the next resume.
		int iSensorDelay = getSensorDelay();
		// A sensor field is only set after init obtained a SensorManager, so the manager is
		// non-null inside each of these branches.
		if (mLight != null) {
			mSensorManager.registerListener(this, mLight, iSensorDelay);
		}
		if (mAccelerometer != null) {
			mSensorManager
					.registerListener(this, mAccelerometer, iSensorDelay);
		}
		if (mMagneticField != null) {
			mSensorManager.registerListener(this, mMagneticField,
					iSensorDelay);
		}
		if (mOrientation != null) {
			mSensorManager.registerListener(this, mOrientation, iSensorDelay);
		}

		// 瞬間値のリセット
		if (mCalcAccelerometer != null) {
			// Clears CalcAccelerometer's momentary values so readings from before a pause do not
			// mix with new ones.
			mCalcAccelerometer.setSensor_Reset();
		}
	}
}
