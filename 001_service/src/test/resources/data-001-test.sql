-- сбор без задержки, при каждом запуске планировщика
INSERT INTO properties (parameter, prop_value) VALUES
    ('eyeprint.job.collector.delay', '0'),
    ('eyeprint.job.collector.interval', '0')
ON CONFLICT (parameter) DO UPDATE SET prop_value = EXCLUDED.prop_value;
TRUNCATE print_jobs, printers RESTART IDENTITY;
