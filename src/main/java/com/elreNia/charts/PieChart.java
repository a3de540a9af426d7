/*
 * Renders a pie chart from a CategorySeries onto an Android Canvas in three forms: a bare widget
 * pie, a full chart with slice labels, title, shaded band and legend, and a preview that labels
 * only the first three slices. Each method sums the dataset values, sizes and centres the pie from
 * the drawing box, then sweeps wedges clockwise from three o'clock in dataset order, each taking
 * value/total of 360°. Each wedge is coloured from the renderer entry at the same index, so the
 * renderer needs an entry for every dataset item. A second pass over the same indices places label
 * text on each wedge's mid-angle. The type field chooses the title text and the legend layout.
 */
package com.elreNia.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.elreNia.MobileCounter;
import com.elreNia.R;
import com.elreNia.RootControler;
import com.elreNia.util.Preference;
import com.elreNia.util.ResolutionUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class PieChart extends AbstractChart {

	/**
	 * Supplies per-index values, category names and transfer strings; it is read on every draw and
	 * never changed here.
	 */
	private CategorySeries mDataset;
	/**
	 * Supplies per-index colours, the label switch and the chart title; drawPreview switches
	 * labels on in this shared object.
	 */
	private DefaultRenderer mRenderer;
	/**
	 * Width and height in pixels of the square legend marker; drawLegendShape and
	 * getLegendShapeWidth both use it, so the space the legend reserves matches what is drawn.
	 */
	private static final int SHAPE_WIDTH = 10;
	/**
	 * Selects the title and the legend layout; a value other than the two constants gets no title
	 * and, in draw, the non-application layout.
	 */
	private int type;
	public static final int TYPE_LIMITS = 1;
	public static final int TYPE_APPLICATION = 2;

	/**
	 * Stores the references as given, so later changes to the dataset or renderer appear on the
	 * next draw.
	 */
	public PieChart(CategorySeries dataset, DefaultRenderer renderer, int type) {
		mDataset = dataset;
		mRenderer = renderer;
		this.type = type;
	}

	@Override
	public void loadData() {
	}

	/**
	 * Draws only the background and the wedges, with no labels, title or legend.
	 */
	@Override
	public void drawWidget(Context context, Canvas canvas, int x, int y,
			int width, int height) {
		float value;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context));

		int bottom = y + height;
		drawBackground(mRenderer, canvas, x, y, width, height, paint);

		int length = mDataset.getItemCount();
		double total = 0;
		for (int i = 0; i < length; i++) {
			total += mDataset.getValue(i);
		}

		float currentAngle = 0;
		int mRadius;
		int mPieHostX;
		int mPieHostY;
		RectF oval;

		int dimention1;
		int dimention2;
		// The radius is 45% of the smaller of width - x and bottom - y, which equal the box size
		// only when x and y are 0. For x=0, y=0, width=200, height=100 the radius is
		// (int)(100*0.45)=45 and the centre is (100,50).
		dimention1 = Math.abs(width - x);
		dimention2 = Math.abs(bottom - y);
		mRadius = (int) (Math.min(dimention1, dimention2) * 0.45);

		// The centre is the midpoint of x..width and y..bottom, so width is treated as a right
		// edge here, not as a length added to x.
		mPieHostX = (x + width) / 2;
		mPieHostY = (bottom + y) / 2;
		oval = new RectF(mPieHostX - mRadius, mPieHostY - mRadius, mPieHostX
				+ mRadius, mPieHostY + mRadius);

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(20);
		myPaint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < length; i++) {
			int r = Color.red(mRenderer.getSeriesRendererAt(i).getColor());
			int g = Color.green(mRenderer.getSeriesRendererAt(i).getColor());
			int b = Color.blue(mRenderer.getSeriesRendererAt(i).getColor());

			// All 14 stops hold the same colour, so the gradient is uniform.
			int montColor[] = new int[14];
			Arrays.fill(montColor, Color.rgb(r, g, b));

			// The shader is centred on the pie with the pie's radius, and CLAMP keeps the outer
			// colour beyond that radius, so the whole wedge is filled.
			RadialGradient shader = new RadialGradient(mPieHostX, mPieHostY,
					mRadius, montColor, null, Shader.TileMode.CLAMP);
			myPaint.setShader(shader);

			// Values 30 and 10 give a total of 40 and sweeps of 270° and 90°. The second wedge
			// then starts at 270°, which is twelve o'clock, because Canvas angles run clockwise
			// from three o'clock.
			value = (float) (((float) mDataset.getValue(i) / total) * 360);
			canvas.drawArc(oval, currentAngle, value, true, myPaint);

			currentAngle += value;
		}
	}

	@Override
	public void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer,
			float x, float y, Paint paint) {
		// The marker spans SHAPE_WIDTH to the right of x and 5 px above and below y, so it is
		// centred vertically on the legend row.
		canvas.drawRect(x, y - 5, x + SHAPE_WIDTH, y + 5, paint);
	}

	@Override
	public int getLegendShapeWidth() {
		return SHAPE_WIDTH;
	}

	/**
	 * Draws the full chart: the wedges, a transfer label on each wedge, the title at the top, and
	 * then a shaded band with the legend below the pie.
	 */
	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(ResolutionUtils.getCalculatedFontSize(12,
				MobileCounter.getInstance().getApplicationContext()));
		RootControler.reloadFont(MobileCounter.getInstance()
				.getApplicationContext(), paint);

		// Height kept free below the pie for the legend: 90 dp, or 110 dp for TYPE_LIMITS.
		int legendHeight = ResolutionUtils.convertDipToPixels(90,
				MobileCounter.getInstance().getApplicationContext());

		if (type == TYPE_LIMITS) {
			legendHeight = ResolutionUtils.convertDipToPixels(110,
					MobileCounter.getInstance().getApplicationContext());
		}

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(20);
		myPaint.setStyle(Paint.Style.FILL);

		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);

		// The pie area stops legendHeight above height itself, not above y + height.
		int bottom = height - legendHeight;
		drawBackground(mRenderer, canvas, x, y, width, height, paint);

		int length = mDataset.getItemCount();
		String[] categories = new String[length];
		double total = 0;
		for (int i = 0; i < length; i++) {
			total += mDataset.getValue(i);
			// Concatenating with "" turns a null category into the text "null"; a non-empty
			// category gets its transfer appended in brackets when that transfer is not empty.
			categories[i] = mDataset.getCategory(i) + "";
			if ((categories[i].length() > 0)
					&& !mDataset.getTransfer(i).equals(""))
				categories[i] += (" [" + mDataset.getTransfer(i) + "]");
		}

		float currentAngle = 0;
		int mRadius;
		int mPieHostX;
		int mPieHostY;
		RectF oval;

		int dimention1;
		int dimention2;
		dimention1 = Math.abs(width - x);
		dimention2 = Math.abs(bottom - y);
		mRadius = (int) (Math.min(dimention1, dimention2) * 0.45);

		mPieHostX = (x + width) / 2;
		mPieHostY = (bottom + y) / 2;

		// On each wedge's mid-angle, the point at 1.1 of the radius is compared with the text
		// anchor at 0.9 of the radius to choose the text alignment.
		float mRadiusCircle = mRadius * 1.1f;

		float mRadiusText1 = mRadius * 0.9f;
		float mRadiusText2 = mRadius * 0.9f;

		// The pie's lower edge, used below to place the shaded band and the chart title.
		int ovalBottom = mPieHostY + mRadius;
		oval = new RectF(mPieHostX - mRadius, mPieHostY - mRadius, mPieHostX
				+ mRadius, ovalBottom);

		float value;

		for (int i = 0; i < length; i++) {
			int r = Color.red(mRenderer.getSeriesRendererAt(i).getColor());
			int g = Color.green(mRenderer.getSeriesRendererAt(i).getColor());
			int b = Color.blue(mRenderer.getSeriesRendererAt(i).getColor());

			int montColor[] = new int[14];
			Arrays.fill(montColor, Color.rgb(r, g, b));

			RadialGradient shader = new RadialGradient(mPieHostX, mPieHostY,
					mRadius, montColor, null, Shader.TileMode.CLAMP);
			myPaint.setShader(shader);

			value = (float) (((float) mDataset.getValue(i) / total) * 360);
			canvas.drawArc(oval, currentAngle, value, true, myPaint);

			currentAngle += value;
		}

		// The label angles continue from the angle reached after drawing the slices
		for (int i = 0; i < length; i++) {
			value = (float) (((float) mDataset.getValue(i) / total) * 360);

			if (mRenderer.isShowLabels() && total > 0) {

				circlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14,
						MobileCounter.getInstance().getApplicationContext()));

				RootControler.reloadFont(MobileCounter.getInstance()
						.getApplicationContext(), circlePaint);

				// currentAngle starts this loop at about 360 because the slice loop has already
				// advanced it, so the mid-angle is one full turn ahead, which points the same way.
				float averageAngle = (currentAngle + value / 2);
				double radAverageAngle = Math.toRadians(90 - averageAngle);
				// cosinus is sin(90°-a) = cos a and sinus is cos(90°-a) = sin a, so the points lie
				// at centre + r(cos a, sin a). With y pointing down this matches the clockwise arc
				// angles: a = 90° lands straight below the centre.
				double cosinus = Math.sin(radAverageAngle);
				double sinus = Math.cos(radAverageAngle);

				float line_start_x = mPieHostX;
				float line_start_y = mPieHostY;

				int line_take_irc_x = Math
						.round((float) (mRadiusCircle * cosinus) + line_start_x);
				int line_take_irc_y = Math
						.round((float) (mRadiusCircle * sinus) + line_start_y);

				int line_take_text_x = Math
						.round(line_start_x + (float) (mRadiusText1 * cosinus));
				int line_take_text_y = Math
						.round(line_start_y + (float) (mRadiusText2 * sinus));

				circlePaint.setTextAlign(Paint.Align.LEFT);

				// On the right half the outer point lies further right, so the text is
				// right-aligned and ends at the anchor inside the pie. On the left half it stays
				// left-aligned and also runs inward.
				if (line_take_irc_x > line_take_text_x)
					circlePaint.setTextAlign(Paint.Align.RIGHT);

				String text = "";

				// Only a non-empty transfer is drawn, with its baseline 5 px below the anchor.
				if (!mDataset.getTransfer(i).equals("")) {
					text = mDataset.getTransfer(i);

					line_take_text_x += 0;
					line_take_text_y += 5;

					canvas.drawText(text, line_take_text_x, line_take_text_y,
							circlePaint);
				}
			}

			currentAngle += value;
		}

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(ResolutionUtils.getCalculatedFontSize(12,
				MobileCounter.getInstance().getApplicationContext()));
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		// A scaled height below 1 uses a fixed 13 px title size; otherwise a 16-unit size scaled
		// by ResolutionUtils is used.
		if (ResolutionUtils.getScaledHeight(MobileCounter.getInstance()
				.getApplicationContext()) < 1) {
			paint.setTextSize(13);
		} else {
			paint.setTextSize(ResolutionUtils.getCalculatedFontSize(16,
					MobileCounter.getInstance().getApplicationContext()));
		}

		String title = "";

		// TYPE_LIMITS puts the mobile_transfer_used string, centred over the pie, near the top of
		// the box.
		if (type == TYPE_LIMITS) {
			title = MobileCounter.getInstance().getString(
					R.string.mobile_transfer_used);
			canvas.drawText(title, mPieHostX,
					(y + ResolutionUtils.getCalculatedFontSize(20,
							MobileCounter.getInstance()
									.getApplicationContext())), paint);
		} else if (type == TYPE_APPLICATION) {
			Preference p = new Preference(MobileCounter.getInstance()
					.getApplicationContext());
			// The stored day count sets how far back the application period starts.
			int daysapps = p.readInt("KAPSD");
			String title_apps = MobileCounter
					.getInstance()
					.getApplicationContext()
					.getString(R.string.menu_appslist);
			SimpleDateFormat formatter = null;
			String formatDate = "";

			// A positive count formats the date that many days before now with the app's date
			// pattern and appends it after the period-since string. Zero or a negative count
			// appends the today string instead.
			if (daysapps > 0) {
				Calendar mcalendar = Calendar.getInstance();
				Date now = new Date();
				mcalendar.setTime(now);
				mcalendar.add(Calendar.DAY_OF_YEAR, -daysapps);
				formatter = new SimpleDateFormat(
						RootControler.reloadFormatDate(MobileCounter
								.getInstance().getApplicationContext()));
				formatDate = formatter.format(mcalendar.getTime());
				title_apps += " ("
						+ MobileCounter.getInstance()
								.getApplicationContext()
								.getString(R.string.m_date_period_since) + " "
						+ formatDate + ")";
			} else {
				title_apps += " ("
						+ MobileCounter.getInstance()
								.getApplicationContext()
								.getString(R.string.m_date_period_since) + " "
						+ MobileCounter.getInstance()
								.getApplicationContext()
								.getString(R.string.today) + ")";
			}

			canvas.drawText(title_apps, mPieHostX,
					(y + ResolutionUtils.getCalculatedFontSize(20,
							MobileCounter.getInstance()
									.getApplicationContext())), paint);
		}

		// The application layout draws a translucent grey band and puts the legend on it, with no
		// chart title.
		if (type == TYPE_APPLICATION) {
			Paint bgPaint = new Paint();
			bgPaint.setColor(Color.argb(180, 220, 220, 220));

			int yposition = (ovalBottom
					+ ResolutionUtils.convertDipToPixels(20,
							MobileCounter.getInstance()
									.getApplicationContext()));

			// The band spans the full screen width, from 20 dp below the pie down to 20 dp above
			// the box bottom. It is drawn before the legend, so the legend sits on top of it.
			Rect bg = new Rect(
					0,
					yposition,
					ResolutionUtils.getScreenResolution(
							MobileCounter.getInstance()
									.getApplicationContext()).getWidth(),
					height
							- ResolutionUtils.convertDipToPixels(20,
									MobileCounter.getInstance()
											.getApplicationContext()));

			canvas.drawRect(bg, bgPaint);

			// On a scaled height below 1 the legend gets the box from y to 10 dp above height.
			// Otherwise it starts at the band top and extends two thirds of the band's height.
			if (ResolutionUtils.getScaledHeight(MobileCounter.getInstance()
					.getApplicationContext()) < 1) {
				drawLegend(canvas, mRenderer, categories, x, width, y, width,
						height - ResolutionUtils.convertDipToPixels(10,
								MobileCounter.getInstance()
										.getApplicationContext()),
						legendHeight, paint);
			} else {
				drawLegend(canvas, mRenderer, categories, x, width, yposition,
						width, yposition + (int) (bg.height() / 1.5f),
						legendHeight, paint);
			}

		} else {

			// The other layouts differ by screen: scaled height below 1, tablet, or any other.
			// Each draws the band, the renderer's chart title and then the legend, with different
			// offsets.
			Paint bgPaint = new Paint();
			bgPaint.setColor(Color.argb(180, 220, 220, 220));

			if (ResolutionUtils.getScaledHeight(MobileCounter.getInstance()
					.getApplicationContext()) < 1) {

				int yposition = (ovalBottom + ResolutionUtils.convertDipToPixels(
						20, MobileCounter.getInstance()
								.getApplicationContext()));

				Rect bg = new Rect(0, yposition,
						ResolutionUtils.getScreenResolution(
								MobileCounter.getInstance()
										.getApplicationContext()).getWidth(),
						height
								- ResolutionUtils.convertDipToPixels(20,
										MobileCounter.getInstance()
												.getApplicationContext()));

				canvas.drawRect(bg, bgPaint);

				// The title is placed 40 dp below bottom, the pie area's limit, rather than below
				// the pie itself.
				yposition = bottom + ResolutionUtils.convertDipToPixels(
						40, MobileCounter.getInstance().getApplicationContext());

				String title_mobile_counter = mRenderer.getChartTitle();
				canvas.drawText(title_mobile_counter, mPieHostX, yposition,
						paint);

				drawLegend(canvas, mRenderer, categories, x, width, y, width,
						height + ResolutionUtils.convertDipToPixels(10,
								MobileCounter.getInstance()
										.getApplicationContext()), legendHeight,
						paint);
			} else {

				// On a tablet the band starts 20 dp below the pie and the title sits 40 dp below
				// it.
				if (ResolutionUtils.isTablet(MobileCounter.getInstance()
						.getApplicationContext())) {

					int yposition = (ovalBottom + ResolutionUtils
							.convertDipToPixels(20,
									MobileCounter.getInstance()
											.getApplicationContext()));

					Rect bg = new Rect(0, yposition,
							ResolutionUtils.getScreenResolution(
									MobileCounter.getInstance()
											.getApplicationContext())
									.getWidth(), height
							- ResolutionUtils.convertDipToPixels(20,
									MobileCounter.getInstance()
											.getApplicationContext()));

					canvas.drawRect(bg, bgPaint);

					yposition = ovalBottom + ResolutionUtils
							.convertDipToPixels(40, MobileCounter.getInstance()
									.getApplicationContext());

					String title_mobile_counter = mRenderer.getChartTitle();
					canvas.drawText(title_mobile_counter, mPieHostX,
							yposition, paint);

					drawLegend(canvas, mRenderer, categories, x, width, y,
							width, height - ResolutionUtils.convertDipToPixels(30,
									MobileCounter.getInstance()
											.getApplicationContext()),
							legendHeight, paint);
				} else {

					// On other screens the band starts 40 dp below the pie and the title sits 60
					// dp below it, so the title falls inside the band.
					int yposition = (ovalBottom + ResolutionUtils
							.convertDipToPixels(40, MobileCounter.getInstance()
									.getApplicationContext()));

					Rect bg = new Rect(0, yposition,
							ResolutionUtils.getScreenResolution(
									MobileCounter.getInstance()
											.getApplicationContext())
									.getWidth(), height
							- ResolutionUtils.convertDipToPixels(20,
									MobileCounter.getInstance()
											.getApplicationContext()));

					canvas.drawRect(bg, bgPaint);

					yposition = ovalBottom + ResolutionUtils
							.convertDipToPixels(60, MobileCounter.getInstance()
									.getApplicationContext());

					String title_mobile_counter = mRenderer.getChartTitle();
					canvas.drawText(title_mobile_counter, mPieHostX,
							yposition, paint);

					drawLegend(canvas, mRenderer, categories, x, width, y,
							width, height, legendHeight, paint);
				}
			}
		}
	}

	/**
	 * Draws a labelled pie with a title only, with no band or legend.
	 */
	@Override
	public void drawPreview(Canvas canvas, int x, int y, int width, int height) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(ResolutionUtils.getCalculatedFontSize(12,
				MobileCounter.getInstance().getApplicationContext()));
		RootControler.reloadFont(MobileCounter.getInstance()
				.getApplicationContext(), paint);

		ResolutionUtils.convertDipToPixels(90,
				MobileCounter.getInstance().getApplicationContext());

		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(20);
		myPaint.setStyle(Paint.Style.FILL);

		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setShadowLayer(1f, 2f, 2f, Color.BLACK);

		drawBackground(mRenderer, canvas, x, y, width, height, paint);

		int length = mDataset.getItemCount();
		String[] categories = new String[length];
		double total = 0;
		for (int i = 0; i < length; i++) {
			total += mDataset.getValue(i);
			categories[i] = mDataset.getCategory(i);
		}

		float currentAngle = 0;
		int mRadius;
		int mPieHostX;
		int mPieHostY;
		RectF oval;

		int dimention1;
		int dimention2;
		dimention1 = Math.abs(width - x);
		dimention2 = Math.abs(height - y);
		// The radius is taken from the smaller side less 10 dp, and the centre is pushed 20 dp
		// down, leaving room for the title above the pie.
		mRadius = (int) ((Math.min(dimention1, dimention2)
				- ResolutionUtils.convertDipToPixels(10, MobileCounter
						.getInstance().getApplicationContext())) * 0.45);

		mPieHostX = (x + width) / 2;
		mPieHostY = (height + y) / 2
				+ ResolutionUtils.convertDipToPixels(20, MobileCounter
						.getInstance().getApplicationContext());

		float mRadiusCircle = mRadius * 1.1f;

		float mRadiusText1 = mRadius * 0.9f;
		float mRadiusText2 = mRadius * 0.9f;

		oval = new RectF(mPieHostX - mRadius, mPieHostY - mRadius, mPieHostX
				+ mRadius, mPieHostY + mRadius);

		float value;

		for (int i = 0; i < length; i++) {
			int r = Color.red(mRenderer.getSeriesRendererAt(i).getColor());
			int g = Color.green(mRenderer.getSeriesRendererAt(i).getColor());
			int b = Color.blue(mRenderer.getSeriesRendererAt(i).getColor());

			int montColor[] = new int[14];
			Arrays.fill(montColor, Color.rgb(r, g, b));

			RadialGradient shader = new RadialGradient(mPieHostX, mPieHostY,
					mRadius, montColor, null, Shader.TileMode.CLAMP);
			myPaint.setShader(shader);

			value = (float) (((float) mDataset.getValue(i) / total) * 360);
			canvas.drawArc(oval, currentAngle, value, true, myPaint);

			currentAngle += value;
		}

		// This sets the flag on the shared renderer, so a later draw with the same renderer also
		// shows labels unless something resets it.
		mRenderer.setShowLabels(true);

		// The label angles continue from the angle reached after drawing the slices
		for (int i = 0; i < length; i++) {
			value = (float) (((float) mDataset.getValue(i) / total) * 360);

			if (mRenderer.isShowLabels() && total > 0) {

				circlePaint.setTextSize(ResolutionUtils.getCalculatedFontSize(14,
						MobileCounter.getInstance().getApplicationContext()));

				RootControler.reloadFont(MobileCounter.getInstance()
						.getApplicationContext(), circlePaint);

				float averageAngle = (currentAngle + value / 2);
				double radAverageAngle = Math.toRadians(90 - averageAngle);
				double cosinus = Math.sin(radAverageAngle);
				double sinus = Math.cos(radAverageAngle);

				float line_start_x = mPieHostX;
				float line_start_y = mPieHostY;

				int line_take_irc_x = Math
						.round((float) (mRadiusCircle * cosinus) + line_start_x);
				int line_take_irc_y = Math
						.round((float) (mRadiusCircle * sinus) + line_start_y);

				int line_take_text_x = Math
						.round(line_start_x + (float) (mRadiusText1 * cosinus));
				int line_take_text_y = Math
						.round(line_start_y + (float) (mRadiusText2 * sinus));

				circlePaint.setTextAlign(Paint.Align.LEFT);

				if (line_take_irc_x > line_take_text_x)
					circlePaint.setTextAlign(Paint.Align.RIGHT);

				String text = "";

				// Only indices 0 to 2 are labelled, whatever their transfer strings hold, with the
				// baseline 5 px above the anchor.
				if (i == 0 || i == 1 || i == 2) {
					text = mDataset.getTransfer(i);

					line_take_text_x += 0;
					line_take_text_y += -5;

					canvas.drawText(text, line_take_text_x, line_take_text_y,
							circlePaint);
				}
			}

			currentAngle += value;
		}

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(ResolutionUtils.getCalculatedFontSize(12,
				MobileCounter.getInstance().getApplicationContext()));
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);

		if (ResolutionUtils.getScaledHeight(MobileCounter.getInstance()
				.getApplicationContext()) < 1) {
			paint.setTextSize(13);
		} else {
			paint.setTextSize(ResolutionUtils.getCalculatedFontSize(16,
					MobileCounter.getInstance().getApplicationContext()));
		}

		String title = "";

		// The preview titles TYPE_LIMITS with the elapsed string, and TYPE_APPLICATION with the
		// plain application-list title and no period.
		if (type == TYPE_LIMITS) {
			title = MobileCounter.getInstance()
					.getString(R.string.elapsed);
			canvas.drawText(
					title,
					mPieHostX,
					(y + ResolutionUtils.getCalculatedFontSize(20,
							MobileCounter.getInstance()
									.getApplicationContext())), paint);
		} else if (type == TYPE_APPLICATION) {
			new Preference(MobileCounter.getInstance()
					.getApplicationContext());
			String title_apps = MobileCounter.getInstance()
					.getApplicationContext().getString(R.string.menu_appslist);

			canvas.drawText(title_apps, mPieHostX,
					(y + ResolutionUtils.getCalculatedFontSize(20,
							MobileCounter.getInstance()
									.getApplicationContext())), paint);
		}

	}
}
